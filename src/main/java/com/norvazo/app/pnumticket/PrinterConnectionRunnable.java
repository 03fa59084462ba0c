/*
 * Tests a printer connection in two phases, selected by kind. Kind 0 does the blocking work: it
 * connects, checks the connection and the printer status, and stores a result code in the
 * activity's retryCount field. It then posts a kind 1 instance to the main looper. The other kind
 * closes the progress dialog and, when the code is 0, saves the address for the current interface.
 * It then shows a dialog with the outcome. The two phases share state only through
 * SettingsPrinterActivity fields, so retryCount is written before the post.
 */
package com.norvazo.app.pnumticket;

import android.os.Handler;
import android.os.Looper;

import com.norvazo.app.assist.AlertView;
import com.norvazo.app.assist.UserSession;

import java.util.Objects;

public final class PrinterConnectionRunnable implements Runnable {

    public final int kind;
    public final SettingsPrinterActivity activity;

    public PrinterConnectionRunnable(SettingsPrinterActivity settingsPrinterActivity, int kind) {
        this.kind = kind;
        activity = settingsPrinterActivity;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0:
                // 結果をメインスレッドで表示するためのHandler
                Handler mainHandler = new Handler(Looper.getMainLooper());

                // 接続するプリンタの情報をセットする
                UserSession userSession = UserSession.getInstance();
                // UserSessionから、すでに初期化済のescposPrinterインスタンスを取り出す。
                activity.escposPrinter = userSession.getESCPOSPrinter();
                // A printer already held in UserSession is reused after it is disconnected, so any
                // open connection is closed before reconnecting. A newly created printer is stored
                // in UserSession so that later runs reuse it.
                if (activity.escposPrinter == null) {
                    // まだ初期化されていなかったら、escposPrinterインスタンスを新規作成する。
                    activity.escposPrinter = new printer.ReceiptPrinter();
                    activity.escposPrinter.setContext(activity.hostActivity);
                    // UserSessionインスタンスに、初期化済のescposPrinterインスタンスを保持する。
                    userSession.setESCPOSPrinter(activity.escposPrinter);
                    Objects.toString(activity.escposPrinter);
                } else {
                    // プリンター切断処理
                    activity.escposPrinter.disconnect();
                }

                // プリンター接続チェック
                // インターフェイス
                String interfaceType = activity.interfaceType;
                // ポートアドレス
                String portAddress = activity.portAddress;
                // プリンターの接続
                int returnCode = activity.connectPrinter(interfaceType, portAddress);
                // The checks below run only when the first result is 1001. Any other code passes
                // through unchanged as the result.
                if (1001 == returnCode) {
                    int connectorResult = activity.escposPrinter.checkConnection();
                    // When checkConnection returns 0, the status bits decide the code. A status of
                    // 0 means success. Otherwise bits 0x10, 0x20 and 0x80 are tested in that order
                    // and the first set bit wins, so status 0x30 yields 1201. A nonzero status
                    // with none of those bits keeps 1001.
                    if (connectorResult == 0) {
                        // プリンターステータス確認
                        int printerStatus = activity.escposPrinter.getStatus();
                        if (printerStatus != 0) {
                            if ((printerStatus & 0x10) > 0) {
                                returnCode = 1201;
                            } else if ((printerStatus & 0x20) > 0) {
                                returnCode = 1202;
                            } else if ((printerStatus & 0x80) > 0) {
                                returnCode = 1102;
                            }
                        } else {
                            returnCode = 0;
                        }
                    } else {
                        // いったん接続を切断する。
                        activity.escposPrinter.disconnect();

                        // The return code of the reconnect becomes the result as it is, with no
                        // second status check.
                        returnCode = activity.connectPrinter(interfaceType, portAddress);
                    }
                }

                // Waits 100 ms before disconnecting. An interrupt is swallowed and does not stop
                // the run.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }

                // retryCount carries the result code to the posted kind 1 instance, where 0 means
                // success.
                activity.retryCount = returnCode;
                // プリンター切断処理
                activity.escposPrinter.disconnect();
                mainHandler.post(new PrinterConnectionRunnable(activity, 1));
                break;
            default:
                // This branch runs on the main looper, so dialog and view calls are allowed here.
                activity.progressDialog.dismiss();

                String dialogTitle;
                int selectedInterface;
                String printerAddress;
                if (activity.retryCount == 0) {
                    // Maps the interface string to a code. The three Bluetooth types share one
                    // save, and an unknown type saves no port but still updates UserSession.
                    switch (activity.interfaceType) {
                        case "Wi-Fi":
                            selectedInterface = 4;
                            break;
                        case "Bluetooth":
                            selectedInterface = 2;
                            break;
                        case "Bluetooth (Secure)":
                            selectedInterface = 1;
                            break;
                        case "Bluetooth (Insecure)":
                            selectedInterface = 0;
                            break;
                        case "USB":
                            selectedInterface = 3;
                            break;
                        default:
                            selectedInterface = -1;
                            break;
                    }
                    switch (selectedInterface) {
                        case 0:
                        case 1:
                        case 2:
                            // 接続に成功した場合は、EditTextに入力したBDアドレスをPreferencesに保存する
                            Settings.saveBluetoothPort(activity.hostActivity, activity.printerSlot, activity.portAddress);
                            break;
                        case 3:
                            // 接続に成功した場合は、接続先をPreferencesに保存する
                            Settings.saveUsbPort(activity.hostActivity, activity.printerSlot, activity.portAddress);
                            break;
                        case 4:
                            // 接続に成功した場合は、EditTextに入力したIPアドレスをPreferencesに保存する
                            Settings.saveWiFiPort(activity.hostActivity, activity.printerSlot, activity.portAddress);
                            break;
                    }
                    // 接続に成功した場合は、UserSessionインスタンスに、接続先アドレスをセットする
                    UserSession.getInstance().setPortAddress(activity.portAddress);
                    // プリンター接続チェック成功
                    dialogTitle = "Information";
                    // On success the message starts with the success text. On failure it starts
                    // with the library message for the code, followed by a blank line.
                    printerAddress = activity.getString(R.string.success_connection_check) + "\n";
                } else {
                    // プリンター接続チェック失敗
                    dialogTitle = "Error code : " + activity.retryCount;
                    printerAddress = PrinterStatus.getLibraryReturnMessage(activity.retryCount, activity.hostActivity) + "\n\n";
                }
                // ダイアログ表示
                printerAddress += activity.interfaceType + " : ";
                // USB results leave out the bracketed address. Bluetooth ends as "Bluetooth : [ "
                // + address + " ]", while USB ends at "USB : ".
                if (!activity.interfaceType.equals("USB")) {
                    printerAddress += "[ " + activity.portAddress + " ]";
                }
                AlertView.show(activity.hostActivity, dialogTitle, printerAddress);
        }
    }
}
