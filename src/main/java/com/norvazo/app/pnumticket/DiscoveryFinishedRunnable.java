/*
 * Finishes a printer search for SettingsPrinterActivity. Kind 0 takes the activity from a
 * BluetoothDiscoveryRunnable, and any other kind takes it from a NetDiscoveryRunnable. Both
 * branches refresh the found-address list, re-enable the controls, close the progress dialog,
 * resize the list and scroll the page to the bottom. They then show a not-found alert only when
 * foundItems is empty. The branches touch views and dialogs, so the runnable has to run on the UI
 * thread.
 */
package com.norvazo.app.pnumticket;

import android.widget.ScrollView;

import com.norvazo.app.assist.AlertView;

public final class DiscoveryFinishedRunnable implements Runnable {

    /**
     * This must be the discovery runnable that matches kind, because its outer field supplies the
     * activity. A mismatched type fails the cast.
     */
    public final Runnable task;
    public final int kind;

    public DiscoveryFinishedRunnable(Runnable runnable, int kind) {
        this.kind = kind;
        task = runnable;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                SettingsPrinterActivity activity = ((SettingsPrinterActivity.BluetoothDiscoveryRunnable) task).outer;
                // Makes the address list show the current contents of foundItems.
                activity.addressAdapter.notifyDataSetChanged();
                // 画面操作を再開する
                activity.setControlsEnabled(activity.interfaceType, true);
                activity.progressDialog.dismiss();

                activity.foundItems.isEmpty();
                activity.foundItems.size();
                // listViewの高さを調整
                SettingsPrinterActivity.fitListViewHeight(activity.addressListView);

                ScrollView scrollView = (ScrollView) activity.findViewById(R.id.settings_printer_scrollView);
                // Posting the scroll delays it until pending layout has run, so the bottom takes
                // the resized list into account.
                scrollView.post(new ScrollToBottomRunnable(scrollView, 0));

                // 見つからなかった場合
                if (activity.foundItems.isEmpty()) {
                    String message = activity.getString(R.string.search_not_found);
                    // The alert is shown on hostActivity with the interface name as its title.
                    AlertView.show(activity.hostActivity, activity.interfaceType, message);
                }
                break;
            }
            default: {
                // Follows the same steps as the Bluetooth branch. Only the source runnable type
                // and the ScrollToBottomRunnable kind differ.
                SettingsPrinterActivity activity = ((SettingsPrinterActivity.NetDiscoveryRunnable) task).outer;
                activity.addressAdapter.notifyDataSetChanged();
                // 画面操作を再開する
                activity.setControlsEnabled(activity.interfaceType, true);
                activity.progressDialog.dismiss();

                activity.foundItems.isEmpty();
                activity.foundItems.size();
                // listViewの高さを調整
                SettingsPrinterActivity.fitListViewHeight(activity.addressListView);

                ScrollView scrollView = (ScrollView) activity.findViewById(R.id.settings_printer_scrollView);
                scrollView.post(new ScrollToBottomRunnable(scrollView, 1));

                // 見つからなかった場合
                if (activity.foundItems.isEmpty()) {
                    String message = activity.getString(R.string.search_not_found);
                    AlertView.show(activity.hostActivity, activity.interfaceType, message);
                }
            }
        }
    }
}
