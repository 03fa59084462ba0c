/*
 * Handles a dialog button click in one of two ways, chosen by the action code given at
 * construction. Action 0 opens the system app-details settings screen for this app's own package
 * from MainActivity, and any other code closes PrintNumTicketActivity.
 */
package com.norvazo.app.pnumticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final AppCompatActivity context;

    public DialogButtonListener(AppCompatActivity context, int action)
    {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (action)
        {
            case 0:
                // The context must be a MainActivity for action 0 and a PrintNumTicketActivity for
                // any other code, or these casts throw ClassCastException.
                MainActivity mainActivity = (MainActivity) context;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
                mainActivity.startActivity(intent);
                break;
            default:
                PrintNumTicketActivity printNumTicketActivity = (PrintNumTicketActivity) context;
                printNumTicketActivity.finish();
                break;
        }
    }
}
