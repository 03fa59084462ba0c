/*
 * Blocks Enter in an EditText once its text spans minLines lines, capping how many lines typing
 * can add.
 */
package com.norvazo.app.assist;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class EnterLineListener implements View.OnKeyListener {
    public final int minLines;

    public EnterLineListener(final int minLines) {
        this.minLines = minLines;
    }

    /**
     * Consumes the Enter key once the text has reached the line limit.
     */
    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        // True consumes the key-down; other keys and actions return false. The view must be an
        // EditText, as the cast requires.
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && ((EditText) view).getLineCount() >= this.minLines;
    }
    
}
