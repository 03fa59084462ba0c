package com.norvazo.app.pnumticket;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.k_2;

/**
 * Kinds 0 to 2 ask for confirmation before resetting the ticket counter, the display settings or
 * the print settings. Kinds 3 and up copy a checkbox state into a string field, so view must be a
 * CheckBox.
 */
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
                k_2 build = new k_2(activity.activity);
                build.m(R.string.ticket_counter_init_button);
                build.i(R.string.ticket_counter_init_message);
                // The reset runs only from the positive button; the negative button only
                // dismisses.
                build.k(new TicketInitConfirmListener(activity, 0));
                build.j(new DismissDialogListener(2));
                build.o();
                break;
            }
            case 1: {
                k_2 build = new k_2(activity.activity);
                build.m(R.string.ticket_counter_init_button);
                build.i(R.string.settings_ticket_display_init_message);
                build.k(new TicketInitConfirmListener(activity, 1));
                build.j(new DismissDialogListener(3));
                build.o();
                break;
            }
            case 2: {
                k_2 build = new k_2(activity.activity);
                build.m(R.string.ticket_counter_init_button);
                build.i(R.string.settings_ticket_print_init_message);
                build.k(new TicketInitConfirmListener(activity, 2));
                build.j(new DismissDialogListener(4));
                build.o();
                break;
            }
            case 3:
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
                CheckBox logoCheckBox = (CheckBox) view;
                // 印刷するロゴ(プリンターロゴ)
                activity.printLogoImage1 = Boolean.toString(logoCheckBox.isChecked());
            }
        }
    }
}
