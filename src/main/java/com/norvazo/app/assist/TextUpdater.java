/*
 * Captures a dialog, a text and a target selector at construction and applies the text to that
 * dialog's view when run is called.
 */
package com.norvazo.app.assist;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Sets the text of one of the text views of a ProgressBarDialog.
 */
public final class TextUpdater implements Runnable {
    public final int kind;
    public final ProgressBarDialog dialog;
    public final CharSequence text;

    public TextUpdater(final ProgressBarDialog dialog, final CharSequence text, final int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        final CharSequence text = this.text;
        final ProgressBarDialog dialog = this.dialog;
        // Kind 0 targets messageView; every other value, negative included, targets
        // subMessageView.
        switch (kind) {
            case 0:
                dialog.messageView.setText(text);
                return;
            default:
                final AppCompatTextView subMessageView = dialog.subMessageView;

                subMessageView.setText(text);
                // Null or empty text hides the view with GONE so it takes no space; a text such as
                // "Saving" would show it.
                subMessageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

                return;
        }
    }
}
