/*
 * OK-button handler for the reset confirmations opened by TicketCheckBoxClickListener. Kind 0
 * copies the ticket counter from the second field into the first. Kind 1 and the default reload
 * display or print settings into UserSession with the true flag, then call the activity's matching
 * load method.
 */
package com.norvazo.app.pnumticket;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvazo.app.assist.UserSession;

public final class TicketInitConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsTicketActivity activity;

    public TicketInitConfirmListener(SettingsTicketActivity settingsTicketActivity, int kind) {
        this.kind = kind;
        activity = settingsTicketActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                EditText editText02 = (EditText) activity.findViewById(R.id.settings_ticket_number_EditText02);
                activity.ticketCounter = editText02.getText().toString();
                // A blank second field falls back to the stored counter, loaded with the true
                // flag. That value is written back into the field before it is copied.
                if (activity.ticketCounter.equals("")) {
                    // 初期値
                    activity.ticketCounter = Settings.loadTicketCounter(activity.activity, activity.settingsId, true);
                    editText02.setText(activity.ticketCounter);
                }
                EditText editText01 = (EditText) activity.findViewById(R.id.settings_ticket_number_EditText01);
                // In both cases the first field ends up with the same counter as the second.
                editText01.setText(activity.ticketCounter);
                break;
            case 1:
                // デフォルト値で上書きする
                UserSession.getInstance().loadPreferencesTicketDisplaySettings(activity.activity, activity.settingsId, true);
                activity.loadDisplaySettings();
                break;
            default:
                // デフォルト値で上書きする
                UserSession.getInstance().loadPreferencesTicketPrintSettings(activity.activity, activity.settingsId, true);
                activity.loadPrintSettings();
        }
    }
}
