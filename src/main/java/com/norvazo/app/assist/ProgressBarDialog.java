/*
 * Builds its whole layout in code: a horizontal row holding an indeterminate spinner and a
 * vertical column of two text views. The text views are public final fields, and setMessage hands
 * the whole dialog to a TextUpdater.
 */
package com.norvazo.app.assist;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A dialog with a spinning progress bar, a message and a sub message (hidden while empty).
 * TextUpdater sets the two text views.
 */
public class ProgressBarDialog extends Dialog {

    public final AppCompatTextView messageView;
    public final AppCompatTextView subMessageView;

    public ProgressBarDialog(Context context) {
        super(context);
        // Converts 16 dp to pixels: at density 2.0 that is 32 px, used around the row and between
        // the spinner and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        messageView = new AppCompatTextView(context);
        texts.addView(messageView);
        subMessageView = new AppCompatTextView(context);
        // GONE rather than INVISIBLE, so the empty sub message takes no space.
        subMessageView.setVisibility(View.GONE);
        texts.addView(subMessageView);
        layout.addView(texts);

        setContentView(layout);
    }

    /**
     * Call on the thread that created the dialog; other threads post a TextUpdater instead.
     */
    public void setMessage(CharSequence message) {
        // The updater runs synchronously here instead of being posted.
        new TextUpdater(this, message, 0).run();
    }
}
