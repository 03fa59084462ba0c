/*
 * Handles three button actions chosen by kind. Kind 0 tests a connection to the address typed in
 * SettingsPrinterActivity, kind 1 starts a printer search there, and any other kind starts
 * printing a ticket from PrintNumTicketActivity. Search and print both show a ProgressBarDialog
 * first and then start a new background thread that is stored on the activity. The interface type
 * string picks the dialog title and, for search, which discovery runnable is started.
 */
package com.norvazo.app.pnumticket;

import android.view.View;

import com.norvazo.app.assist.ProgressBarDialog;
import com.norvazo.app.assist.Text2RowAdapter;

import androidx.appcompat.app.AppCompatActivity;

public final class PrinterButtonClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * onClick casts this to SettingsPrinterActivity for kinds 0 and 1 and to
     * PrintNumTicketActivity otherwise, so the kind must match the activity that is passed in.
     */
    public final AppCompatActivity target;

    public PrinterButtonClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        target = activity;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                SettingsPrinterActivity host = (SettingsPrinterActivity) target;
                // Nothing happens when the host reports the interface as unsupported.
                if (host.checkInterfaceSupport(host.hostActivity, host.interfaceType)) {
                    // The slot is fixed to "01" and the address is copied from the text field into
                    // the host's fields before startConnecting is called.
                    host.printerSlot = "01";
                    host.portAddress = host.addressEditText.getText().toString();
                    host.startConnecting();
                }
                break;
            }
            case 1: {
                SettingsPrinterActivity host = (SettingsPrinterActivity) target;
                // プリント可能機器一覧をクリア
                host.foundItems.clear();
                // A new adapter is bound over the emptied list, so rows from an earlier search
                // disappear before the new search starts.
                host.addressAdapter = new Text2RowAdapter(host.hostActivity, R.layout.text_2_row, host.foundItems);
                host.addressListView.setAdapter(host.addressAdapter);

                int interfaceSelectState;
                // Maps the interface string to a code. The three Bluetooth variants map to 1–3 and
                // share one search branch, and any other string gives -1, which starts no search
                // and shows no dialog.
                switch (host.interfaceType) {
                    case "Wi-Fi":
                        interfaceSelectState = 0;
                        break;
                    case "Bluetooth":
                        interfaceSelectState = 1;
                        break;
                    case "Bluetooth (Secure)":
                        interfaceSelectState = 2;
                        break;
                    case "Bluetooth (Insecure)":
                        interfaceSelectState = 3;
                        break;
                    case "USB":
                        interfaceSelectState = 4;
                        break;
                    default:
                        interfaceSelectState = -1;
                        break;
                }

                switch (interfaceSelectState) {
                    case 0: {
                        // Wi-Fi Search

                        // 画面操作を無効にする
                        host.setControlsEnabled(host.interfaceType, false);

                        // 検索中ダイアログ
                        host.progressDialog = new ProgressBarDialog(host);
                        host.progressDialog.setTitle(R.string.wifi_label);
                        host.progressDialog.setMessage(host.getString(R.string.search_ing));
                        host.progressDialog.show();

                        // スレッドスタート
                        host.connectThread = new Thread(host.new NetDiscoveryRunnable());
                        host.connectThread.start();
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        // Bluetooth Search

                        // 画面操作を無効にする
                        host.setControlsEnabled(host.interfaceType, false);

                        // 検索中ダイアログ
                        host.progressDialog = new ProgressBarDialog(host);
                        host.progressDialog.setTitle(host.getString(R.string.bluetooth_label));
                        host.progressDialog.setMessage(host.getString(R.string.search_ing));
                        host.progressDialog.show();

                        // スレッドスタート
                        host.connectThread = new Thread(host.new BluetoothDiscoveryRunnable());
                        host.connectThread.start();
                        break;
                    }
                }
                break;
            }
            default: {
                PrintNumTicketActivity host = (PrintNumTicketActivity) target;
                // 画面操作を無効にする
                for (int i = 0; i < host.buttons.length; i++) {
                    host.buttons[i].setEnabled(false);
                }

                // 進捗ダイアログを表示し、処理を行うスレッドを開始する。
                host.progressBarDialog = new ProgressBarDialog(host);
                int connectionSelectState;
                // The numbering here differs from the search switch above: Wi-Fi is 4, plain
                // Bluetooth 2 and USB 3. Only the grouping of the three Bluetooth types under one
                // title is used.
                switch (host.interfaceType) {
                    case "Wi-Fi":
                        connectionSelectState = 4;
                        break;
                    case "Bluetooth":
                        connectionSelectState = 2;
                        break;
                    case "Bluetooth (Secure)":
                        connectionSelectState = 1;
                        break;
                    case "Bluetooth (Insecure)":
                        connectionSelectState = 0;
                        break;
                    case "USB":
                        connectionSelectState = 3;
                        break;
                    default:
                        connectionSelectState = -1;
                        break;
                }
                // A -1 code matches no case, so the dialog is shown without a title.
                switch (connectionSelectState) {
                    case 0:
                    case 1:
                    case 2:
                        host.progressBarDialog.setTitle(R.string.bluetooth_label);
                        break;
                    case 3:
                        host.progressBarDialog.setTitle(R.string.usb_label);
                        break;
                    case 4:
                        host.progressBarDialog.setTitle(R.string.wifi_label);
                        break;
                }
                host.progressBarDialog.setMessage(host.getString(R.string.connect_ing));
                // It stays over the buttons until PrintTicketTask dismisses it
                host.progressBarDialog.setCancelable(false);
                host.progressBarDialog.show();

                // PrintTicketTask receives the host and kind 0. The thread reference is kept in
                // the host's printThread field.
                host.printThread = new Thread(new PrintTicketTask(host, 0));
                host.printThread.start();

                // 画面操作を再開する
                for (int i = 0; i < host.buttons.length; i++) {
                    host.buttons[i].setEnabled(true);
                }
                break;
            }
        }
    }
}
