/*
 * Handles clicks in two SettingsPrinterActivity dialogs, and the kind value picks which one. Kind
 * 0 applies a character set picked from the full charset list. Any other kind applies the
 * keep-connection checkbox state. Each branch writes the new value to the activity's fields, to
 * Preferences for the current printerSlot and to the UserSession singleton, so all three stay in
 * step.
 */
package com.norvazo.app.pnumticket;

import android.content.DialogInterface;

import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    /**
     * For kind 0 this holds a String[] of charset names, and for other kinds a one-element
     * boolean[]. The cast in onClick relies on this pairing.
     */
    public final Object data;
    public final SettingsPrinterActivity activity;
    public final int kind;

    public ChoiceClickListener(SettingsPrinterActivity settingsPrinterActivity, Object data, int kind) {
        this.kind = kind;
        activity = settingsPrinterActivity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                String[] charsetList = (String[]) data;
                // i is the row tapped in the single-choice list, so it indexes data directly. It
                // is kept because PrinterSettingsChoiceListener reopens the list with this row
                // checked.
                activity.availableCharsetIndex = i;
                // 文字コード
                activity.characterSet = charsetList[i];
                ((Text2RowItem) activity.settingsItems.get(0)).setText2(activity.characterSet);
                // 設定値をPreferencesに保存する。
                // 現在設定されている文字コードの値をPreferencesに保存する
                Settings.saveCharacterSet(activity.hostActivity, activity.printerSlot, activity.characterSet);
                // UserSessionインスタンスに、現在設定されている文字コードの値をセットする
                UserSession.getInstance().setCharacterSet(activity.characterSet);
                activity.settingsAdapter.notifyDataSetChanged();

                // 文字コードのインデックス数を検索し、保持する。(見つからなければ最後の項目)
                activity.charsetIndex = Settings.CHARACTER_SET_LIST.length - 1;
                for (int j = 0; j < Settings.CHARACTER_SET_LIST.length; j++) {
                    if (Settings.CHARACTER_SET_LIST[j].equals(activity.characterSet)) {
                        activity.charsetIndex = j;
                        break;
                    }
                }
                // ダイアログを消す
                dialogInterface.dismiss();
                break;
            }
            default: {
                // Only element 0 is read. KeepConnectionListener writes the checkbox toggles into
                // this same array before OK is pressed.
                boolean[] keepConnections = (boolean[]) data;
                if (activity.keepConnection != keepConnections[0]) {
                    Settings.saveKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, keepConnections[0]);
                    // The field is reloaded from Preferences after saving instead of being copied
                    // from the array, so it holds the stored value.
                    activity.keepConnection = Settings.loadKeepConnection(activity.hostActivity, activity.printerSlot, activity.interfaceType, false);
                    UserSession.getInstance().setKeepConnection(activity.keepConnection);
                }
            }
        }
    }
}
