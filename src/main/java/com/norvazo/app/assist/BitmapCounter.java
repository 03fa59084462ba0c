/*
 * Renders a zero-padded number into a new ARGB bitmap sized to its text plus a white margin,
 * shrinking the font when needed so the whole bitmap fits within MAX_WIDTH.
 */
package com.norvazo.app.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * Draws the ticket number as a black-on-white bitmap, printed one pixel per printer dot.
 */
public class BitmapCounter {

    /**
     * Text size in dots (about 15 mm at 203 dpi).
     */
    public static final float TEXT_SIZE = 120f;
    /**
     * Widest bitmap: the narrowest paper of Settings.PAPER_WIDTH_DOTS_LIST (58 mm).
     */
    public static final int MAX_WIDTH = 384;

    public final Context context;

    public BitmapCounter(Context context) {
        this.context = context;
    }

    /**
     * @param counter ticket number
     * @param digits  zero-padded to at least this many digits
     * @param margin  white border around the number, in dots
     */
    public Bitmap getBitmapCounter(int counter, int digits, int margin) {
        // digits 4 and counter 7 give "0007"; a number with more digits than asked is printed in
        // full.
        String text = String.format(Locale.US, "%0" + digits + "d", counter);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TEXT_SIZE);
        float textWidth = paint.measureText(text);
        int maxTextWidth = MAX_WIDTH - 2 * margin;
        if (textWidth > maxTextWidth) {
            // Scales the size by the ratio of room to measured width: margin 16 leaves 352 dots,
            // so text measuring 440 at size 120 drops to size 96.
            paint.setTextSize(TEXT_SIZE * maxTextWidth / textWidth);
            textWidth = paint.measureText(text);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();

        int width = (int) Math.ceil(textWidth) + 2 * margin;
        // ascent is negative, so descent minus ascent is the full line height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * margin;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The baseline sits at margin - ascent, which puts the top of the tallest glyph at the
        // margin.
        canvas.drawText(text, margin, margin - metrics.ascent, paint);
        return bitmap;
    }
}
