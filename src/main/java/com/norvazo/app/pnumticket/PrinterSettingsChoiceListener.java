/*
 * Handles the choice dialogs of SettingsPrinterActivity, with one behaviour per kind. Kinds 0 and
 * 4 only record the tapped row in pendingState. Kind 1 and the default act as confirm buttons that
 * apply that staged row to paper width or paper type. Kind 2 applies a printer port and, for
 * Bluetooth types, opens a keep-connection dialog. Kind 3 either applies a preset character set or
 * opens the full charset list. Each applied value is written to the activity's fields, to
 * Preferences for printerSlot and to UserSession, and then the settings list is refreshed.
 */
package com.norvazo.app.pnumticket;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvazo.app.assist.CharsetInfo;
import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

public final class PrinterSettingsChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsPrinterActivity activity;
    public final int kind;

    public PrinterSettingsChoiceListener(SettingsPrinterActivity settingsPrinterActivity, int kind) {
        this.kind = kind;
        activity = settingsPrinterActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // A row tap only stages the selection. Nothing is saved until a kind 1 listener
                // runs.
                activity.pendingState = i;
                break;
            case 1: {
                // A value of -1 means no row has been staged, so confirming then changes nothing.
                // pendingState is not reset here.
                if (activity.pendingState != -1) {
                    activity.paperWidthIndex = activity.pendingState;
                    // 用紙幅(mm)
                    activity.paperWidthMm = Settings.PAPER_WIDTH_MM_LIST[activity.pendingState];
                    // 用紙幅(dots)
                    activity.paperWidthDots = Settings.PAPER_WIDTH_DOTS_LIST[activity.pendingState];

                    ((Text2RowItem) activity.settingsItems.get(999)).setText2(activity.paperWidthMm + " [mm] / " + activity.paperWidthDots + " [dots]");
                    // 設定値をPreferencesに保存する。
                    // 現在設定されている[用紙幅(mm)]の値をPreferencesに保存する
                    Settings.savePaperWidth_mm(activity.hostActivity, activity.printerSlot, activity.paperWidthMm);
                    // 現在設定されている[用紙幅(dots)]の値をPreferencesに保存する
                    Settings.savePaperWidth_dots(activity.hostActivity, activity.printerSlot, activity.paperWidthDots);
                    // UserSessionインスタンスに、現在設定されている[用紙幅(mm)]の値をセットする
                    UserSession.getInstance().setPaperWidth_mm(activity.paperWidthMm);
                    // UserSessionインスタンスに、現在設定されている[用紙幅(dots)]の値をセットする
                    UserSession.getInstance().setPaperWidth_dots(activity.paperWidthDots);
                    activity.settingsAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 2: {
                // i indexes printerPorts, so the dialog rows must be in the same order as that
                // array.
                activity.portIndex = i;
                // プリンタポート
                activity.interfaceType = activity.printerPorts[i];
                ((Text2RowItem) activity.settingsItems.get(1)).setText2(activity.interfaceType);
                // 設定値をPreferencesに保存する。
                // 現在設定されているインターフェイスの値をPreferencesに保存する
                Settings.saveInterfaceType(activity.hostActivity, activity.printerSlot, activity.interfaceType);
                // UserSessionインスタンスに、現在設定されているインターフェイスの値をセットする
                UserSession.getInstance().setInterfaceType(activity.interfaceType);
                activity.settingsAdapter.notifyDataSetChanged();

                // Preferencesに保存された接続先アドレスを読み出して、画面に表示する。
                activity.portAddress = Settings.loadPortAddress(activity.hostActivity, activity.printerSlot, activity.interfaceType, false);
                // UserSessionインスタンスに、接続先アドレスをセットする
                UserSession.getInstance().setPortAddress(activity.portAddress);
                activity.addressEditText.setText(activity.portAddress);
                // インターフェイスに応じた設定
                activity.applyInterface(activity.interfaceType);

                // Bluetoothの場合、[接続を保持する]が選択できる
                if (activity.interfaceType.equals("Bluetooth") || activity.interfaceType.equals("Bluetooth (Secure)") || activity.interfaceType.equals("Bluetooth (Insecure)")) {
                    final CharSequence[] connections = new CharSequence[]{activity.getString(R.string.keep_connection)};
                    // The stored value for this interface becomes the dialog's initial check. This
                    // same array is edited by KeepConnectionListener and read by
                    // ChoiceClickListener when OK is pressed.
                    final boolean[] defaultStates = new boolean[]{Settings.loadKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, false)};
                    // Brings the field and UserSession in line with the stored value before the
                    // dialog opens, so they hold that value even if OK is never pressed.
                    if (activity.keepConnection != defaultStates[0]) {
                        Settings.saveKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, defaultStates[0]);
                        activity.keepConnection = Settings.loadKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, false);
                        UserSession.getInstance().setKeepConnection(activity.keepConnection);
                    }
                    // ダイアログの表示
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity);
                    builder.setTitle(R.string.printer_port_label);
                    KeepConnectionListener keepConnectionListener = new KeepConnectionListener(defaultStates);
                    // 複数選択項目をダイアログに設定する
                    builder.setMultiChoiceItems(connections, defaultStates, keepConnectionListener);
                    // Kind 1 makes ChoiceClickListener treat data as the boolean array.
                    builder.setPositiveButton(android.R.string.ok, new ChoiceClickListener(activity, defaultStates, 1));
                    builder.show();
                } else {
                    // [接続を保持する]が選択できない場合は、[接続を保持する]の値がFalseにする
                    activity.keepConnection = false;
                    Settings.saveKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, false);
                    UserSession.getInstance().setKeepConnection(activity.keepConnection);
                }
                // ダイアログを消す
                dialogInterface.dismiss();
                break;
            }
            case 3: {
                activity.charsetIndex = i;
                // The last entry of CHARACTER_SET_LIST acts as an extra row that opens the full
                // charset list instead of saving. With five presets, for example, i = 4 opens the
                // list and i = 0–3 are saved directly.
                if ((Settings.CHARACTER_SET_LIST.length - 1) == i) {
                    // CharsetListを取得する。
                    final String[] charsetList = CharsetInfo.getAvailableCharsets();
                    // ダイアログの表示
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity);
                    builder.setTitle(R.string.charcter_set_label);
                    // availableCharsetIndex checks the row chosen last time. Kind 0 makes
                    // ChoiceClickListener treat data as the String array.
                    builder.setSingleChoiceItems(charsetList, activity.availableCharsetIndex, new ChoiceClickListener(activity, charsetList, 0));
                    builder.show();
                } else {
                    // 文字コード
                    activity.characterSet = Settings.CHARACTER_SET_LIST[i];
                    ((Text2RowItem) activity.settingsItems.get(0)).setText2(activity.characterSet);
                    // 設定値をPreferencesに保存する。
                    // 現在設定されている文字コードの値をPreferencesに保存する
                    Settings.saveCharacterSet(activity.hostActivity, activity.printerSlot, activity.characterSet);
                    // UserSessionインスタンスに、現在設定されている文字コードの値をセットする
                    UserSession.getInstance().setCharacterSet(activity.characterSet);
                    activity.settingsAdapter.notifyDataSetChanged();
                }
                dialogInterface.dismiss();
                break;
            }
            case 4:
                activity.pendingState = i;
                break;
            // 用紙種別
            default: {
                // Like kind 1, this applies only a staged row.
                if (activity.pendingState != -1) {
                    activity.paperTypeIndex = activity.pendingState;
                    // 用紙種別(表示名)
                    activity.paperType = activity.paperTypes[activity.pendingState];
                    ((Text2RowItem) activity.settingsItems.get(998)).setText2(activity.paperType);
                    // 用紙種別(実値)
                    activity.paperType = Settings.PRE_PAPER_TYPE_LIST[activity.pendingState];
                    // 設定値をPreferencesに保存する。
                    // 現在設定されている[用紙種別]の値をPreferencesに保存する
                    Settings.savePaperType(activity.hostActivity, activity.printerSlot, activity.paperType);
                    // UserSessionインスタンスに、現在設定されている[用紙種別]の値をセットする
                    UserSession.getInstance().setPaperType(activity.paperType);
                    activity.settingsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
