package com.norvazo.app.pnumticket;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.k_2;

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
        int mDiscoveryFlag = 0;
        switch (mode)
        {
            case 0:
                switch (position)
                {
                    case 0:
                        k_2 dialogBuilder = new k_2(activity.hostActivity);
                        dialogBuilder.m(R.string.charcter_set_label);
                        dialogBuilder.l(
                                Settings.CHARACTER_SET_LIST,
                                activity.charsetIndex,
                                new PrinterSettingsChoiceListener(activity, 3));
                        dialogBuilder.o();
                        break;
                    case 1:
                        dialogBuilder = new k_2(activity.hostActivity);
                        dialogBuilder.m(R.string.printer_port_label);
                        dialogBuilder.l(
                                activity.portDescriptions,
                                activity.portIndex,
                                new PrinterSettingsChoiceListener(activity, 2));
                        dialogBuilder.o();
                        break;
                    case 998:
                        activity.pendingState = -1;
                        dialogBuilder = new k_2(activity.hostActivity);
                        dialogBuilder.m(R.string.paper_type_label);
                        dialogBuilder.l(
                                activity.paperTypes,
                                activity.paperTypeIndex,
                                new PrinterSettingsChoiceListener(activity, 4));
                        dialogBuilder.k(
                                new PrinterSettingsChoiceListener(activity, 5));
                        dialogBuilder.j(
                                new DismissDialogListener(1));
                        dialogBuilder.o();
                        break;
                    case 999:
                        activity.pendingState = -1;
                        dialogBuilder = new k_2(activity.hostActivity);
                        dialogBuilder.m(R.string.paper_width_label);
                        dialogBuilder.l(
                                Settings.PAPER_WIDTH_MM_LIST,
                                activity.paperWidthIndex,
                                new PrinterSettingsChoiceListener(activity, 0));
                        dialogBuilder.k(
                                new PrinterSettingsChoiceListener(activity, 1));
                        dialogBuilder.j(
                                new DismissDialogListener(0));
                        dialogBuilder.o();
                        break;
                    default:
                        // !Do nothing!
                }
                break;
            default:
                if (activity.checkInterfaceSupport(activity.hostActivity, activity.interfaceType))
                {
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
                            if (31 <= Build.VERSION.SDK_INT)
                            {
                                if (0 != androidx.core.content.ContextCompat.checkSelfPermission(activity.hostActivity,
                                        "android.permission.BLUETOOTH_SCAN"))
                                {
                                    runCondition = false;
                                }
                            }
                            if (runCondition && !activity.bluetoothAdapter.isDiscovering())
                            {
                                activity.portAddress =
                                        ((Text2RowItem) activity.foundItems.get(position)).getText1();
                                activity.addressEditText.setText(activity.portAddress);
                                activity.startConnecting();
                            }
                            break;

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
