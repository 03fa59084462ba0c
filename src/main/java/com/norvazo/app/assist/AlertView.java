/*
 * Builds and shows simple AlertDialogs at once. The resource-id overloads share one builder path
 * and the string overload builds its own; nothing is returned, so callers cannot dismiss a dialog
 * themselves.
 */
package com.norvazo.app.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with an OK button. Resource ids of 0 or less leave the icon or title out.
 */
public class AlertView {

    public static void show(Context context, String title, String message) {
        // A null button listener still closes the dialog when OK is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void show(Context context, int iconId, int titleId, int messageId) {
        // Passes no listener and no Cancel, so OK only closes the dialog.
        show(context, iconId, titleId, messageId, null, false);
    }

    /**
     * OK runs listener; withCancel adds a Cancel button that only closes the dialog (the exit
     * confirmation).
     */
    public static void show(Context context, int iconId, int titleId, int messageId,
                            DialogInterface.OnClickListener listener, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        // The message is set without a check, unlike the icon and the title.
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, listener);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
