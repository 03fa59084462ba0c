/*
 * Handles taps in two lists of the printer settings screen, with the behaviour fixed by the mode
 * given at construction. Mode 0 treats the position as a settings row and opens a single-choice
 * dialog for the character set, the port, the paper type or the paper width. Any other mode treats
 * the position as a row of found devices. For a supported Bluetooth or Wi-Fi interface, it copies
 * that device's address into the activity, shows it in the address field and starts connecting.
 */
package com.norvazo.app.pnumticket;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.norvazo.app.assist.Text2RowItem;

public final class SettingsPrinterItemListener implements AdapterView.OnItemClickListener
{
    public final int mode;
    public final SettingsPrinterActivity activity;

    public SettingsPrinterItemListener(SettingsPrinterActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // Stays 0 for any interface name not matched below, and the discovery switch ignores 0.
        int mDiscoveryFlag = 0;
        switch (mode)
        {
            case 0:
                switch (position)
                {
                    case 0:
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.hostActivity);
                        dialogBuilder.setTitle(R.string.charcter_set_label);
                        // The checked row starts at the stored index, so the dialog opens showing
                        // the current choice.
                        dialogBuilder.setSingleChoiceItems(
                                Settings.CHARACTER_SET_LIST,
                                activity.charsetIndex,
                                new PrinterSettingsChoiceListener(activity, 3));
                        dialogBuilder.show();
                        break;
                    case 1:
                        dialogBuilder = new AlertDialog.Builder(activity.hostActivity);
                        dialogBuilder.setTitle(R.string.printer_port_label);
                        dialogBuilder.setSingleChoiceItems(
                                activity.portDescriptions,
                                activity.portIndex,
                                new PrinterSettingsChoiceListener(activity, 2));
                        dialogBuilder.show();
                        break;
                    // Positions 998 and 999 open dialogs that, unlike the two above, also carry OK
                    // and Cancel buttons, each with its own listener.
                    case 998:
                        // Reset to -1 each time this dialog opens.
                        activity.pendingState = -1;
                        dialogBuilder = new AlertDialog.Builder(activity.hostActivity);
                        dialogBuilder.setTitle(R.string.paper_type_label);
                        dialogBuilder.setSingleChoiceItems(
                                activity.paperTypes,
                                activity.paperTypeIndex,
                                new PrinterSettingsChoiceListener(activity, 4));
                        dialogBuilder.setPositiveButton(android.R.string.ok,
                                new PrinterSettingsChoiceListener(activity, 5));
                        dialogBuilder.setNegativeButton(android.R.string.cancel,
                                new DismissDialogListener(1));
                        dialogBuilder.show();
                        break;
                    case 999:
                        activity.pendingState = -1;
                        dialogBuilder = new AlertDialog.Builder(activity.hostActivity);
                        dialogBuilder.setTitle(R.string.paper_width_label);
                        dialogBuilder.setSingleChoiceItems(
                                Settings.PAPER_WIDTH_MM_LIST,
                                activity.paperWidthIndex,
                                new PrinterSettingsChoiceListener(activity, 0));
                        dialogBuilder.setPositiveButton(android.R.string.ok,
                                new PrinterSettingsChoiceListener(activity, 1));
                        dialogBuilder.setNegativeButton(android.R.string.cancel,
                                new DismissDialogListener(0));
                        dialogBuilder.show();
                        break;
                    // Any other row does nothing.
                    default:
                        // !Do nothing!
                }
                break;
            default:
                if (activity.checkInterfaceSupport(activity.hostActivity, activity.interfaceType))
                {
                    // compareTo gives 0 only for an exact, case-sensitive match, so "bluetooth"
                    // maps to no flag and the tap is ignored.
                    if (0 == "Bluetooth (Insecure)".compareTo(activity.interfaceType))
                    {
                        mDiscoveryFlag = 1;
                    }
                    else if (0 == "Bluetooth (Secure)".compareTo(activity.interfaceType))
                    {
                        mDiscoveryFlag = 2;
                    }
                    else if (0 == "Bluetooth".compareTo(activity.interfaceType))
                    {
                        mDiscoveryFlag = 3;
                    }
                    else if (0 == "Wi-Fi".compareTo(activity.interfaceType))
                    {
                        mDiscoveryFlag = 4;
                    }

                    boolean runCondition = true;
                    switch (mDiscoveryFlag)
                    {
                        default:
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // From API 31 Bluetooth scanning needs the BLUETOOTH_SCAN runtime
                            // permission; checkSelfPermission returns 0 when it is granted, so
                            // without it the tap is dropped silently.
                            if (31 <= Build.VERSION.SDK_INT)
                            {
                                if (0 != androidx.core.content.ContextCompat.checkSelfPermission(activity.hostActivity,
                                        "android.permission.BLUETOOTH_SCAN"))
                                {
                                    runCondition = false;
                                }
                            }
                            // Taps are also ignored while a Bluetooth discovery is still running.
                            if (runCondition && !activity.bluetoothAdapter.isDiscovering())
                            {
                                // The tapped position indexes foundItems directly, so that list
                                // must keep the same order as the rows shown; the row's first text
                                // is taken as the address.
                                activity.portAddress =
                                        ((Text2RowItem) activity.foundItems.get(position)).getText1();
                                activity.addressEditText.setText(activity.portAddress);
                                activity.startConnecting();
                            }
                            break;

                        // Wi-Fi needs no permission or discovery check and connects straight away.
                        case 4:
                            activity.portAddress =
                                    ((Text2RowItem) activity.foundItems.get(position)).getText1();
                            activity.addressEditText.setText(activity.portAddress);
                            activity.startConnecting();
                            break;
                    }
                }
                break;
        }
    }
}
