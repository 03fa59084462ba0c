/*
 * Handles clicks on SettingsTicketActivity controls, chosen by kind. Kinds 0–2 open an OK/Cancel
 * confirmation whose OK button runs TicketInitConfirmListener with the same kind, and whose Cancel
 * button only dismisses. Kinds 3 to 6 and the default read the clicked CheckBox and store its
 * state as a string field on the activity. Nothing is written to Preferences here.
 */
package com.norvazo.app.pnumticket;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;


public final class TicketCheckBoxClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsTicketActivity activity;

    public TicketCheckBoxClickListener(SettingsTicketActivity settingsTicketActivity, int kind) {
        this.kind = kind;
        activity = settingsTicketActivity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                AlertDialog.Builder build = new AlertDialog.Builder(activity.activity);
                build.setTitle(R.string.ticket_counter_init_button);
                build.setMessage(R.string.ticket_counter_init_message);
                // The kind passed to TicketInitConfirmListener selects what gets reset, so these
                // values must match its switch: 0 for the counter, 1 for display settings and 2
                // for print settings.
                build.setPositiveButton(android.R.string.ok, new TicketInitConfirmListener(activity, 0));
                // Cancel only dismisses the dialog. The number passed does not change behaviour.
                build.setNegativeButton(android.R.string.cancel, new DismissDialogListener(2));
                build.show();
                break;
            }
            case 1: {
                AlertDialog.Builder build = new AlertDialog.Builder(activity.activity);
                build.setTitle(R.string.ticket_counter_init_button);
                build.setMessage(R.string.settings_ticket_display_init_message);
                build.setPositiveButton(android.R.string.ok, new TicketInitConfirmListener(activity, 1));
                build.setNegativeButton(android.R.string.cancel, new DismissDialogListener(3));
                build.show();
                break;
            }
            case 2: {
                AlertDialog.Builder build = new AlertDialog.Builder(activity.activity);
                build.setTitle(R.string.ticket_counter_init_button);
                build.setMessage(R.string.settings_ticket_print_init_message);
                build.setPositiveButton(android.R.string.ok, new TicketInitConfirmListener(activity, 2));
                build.setNegativeButton(android.R.string.cancel, new DismissDialogListener(4));
                build.show();
                break;
            }
            case 3:
                // The clicked view must be a CheckBox, or the cast fails.
                CheckBox upsideDownCheckBox = (CheckBox) view;
                // 上下反転印刷(上下反転)
                activity.printUpsideDown = Boolean.toString(upsideDownCheckBox.isChecked());
                break;
            case 4: {
                CheckBox doubleCopyCheckBox = (CheckBox) view;
                // 二度刷り印刷(可能)
                activity.printCopyNumber = doubleCopyCheckBox.isChecked() ? Integer.toString(2) : Integer.toString(1);
                break;
            }
            case 5: {
                CheckBox pin1CheckBox = (CheckBox) view;
                // ドロアーブザー(ドロアーピン1)
                activity.printDrawerBuzzer1 = Boolean.toString(pin1CheckBox.isChecked());
                break;
            }
            case 6: {
                CheckBox pin2CheckBox = (CheckBox) view;
                // ドロアーブザー(ドロアーピン2)
                activity.printDrawerBuzzer2 = Boolean.toString(pin2CheckBox.isChecked());
                break;
            }
            default: {
                // Any kind above 6 lands here and reads the logo checkbox.
                CheckBox logoCheckBox = (CheckBox) view;
                // 印刷するロゴ(プリンターロゴ)
                activity.printLogoImage1 = Boolean.toString(logoCheckBox.isChecked());
            }
        }
    }
}
