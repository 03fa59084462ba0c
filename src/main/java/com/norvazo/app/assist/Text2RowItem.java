/*
 * A plain row model: text1 and both icon ids are fixed at construction. text2 can change through
 * setText2, and the two bitmaps and backgroundColor change by direct field writes.
 */
package com.norvazo.app.assist;

import android.graphics.Bitmap;

/**
 * One row of a Text2RowAdapter: two lines of text and up to two icons. An empty first text makes
 * the row disabled.
 */
public class Text2RowItem {

    public final String text1;
    public String text2;
    public final int iconResource1;
    public final int iconResource2;
    /**
     * Both bitmaps stay null until assigned; there are no setters for them.
     */
    public Bitmap bitmap1 = null;
    public Bitmap bitmap2 = null;
    /**
     * A colour resource id; 0 or less means the adapter's default background.
     */
    public int backgroundColor = 0;

    public Text2RowItem(String text1, String text2, int iconResource1) {
        // The three-argument form leaves the second icon id at 0.
        this(text1, text2, iconResource1, 0);
    }

    public Text2RowItem(String text1, String text2, int iconResource1, int iconResource2) {
        this.text1 = text1;
        this.text2 = text2;
        this.iconResource1 = iconResource1;
        this.iconResource2 = iconResource2;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public Bitmap getBitmap1() {
        return bitmap1;
    }

    public Bitmap getBitmap2() {
        return bitmap2;
    }

    public int getIconResource1() {
        return iconResource1;
    }

    public int getIconResource2() {
        return iconResource2;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isEnabled() {
        // A null first text disables the row too.
        return text1 != null && !text1.isEmpty();
    }
}
