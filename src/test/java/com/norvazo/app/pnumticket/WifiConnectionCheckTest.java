/*
 * Runs the Wi-Fi connection check of the printer settings screen three ways: against a
 * StandInPrinter on the local raw port, against an address with nothing listening, and with the
 * Wi-Fi feature turned off. check() types the address, taps the check button, waits for the
 * connect thread when one was started and idles the main looper so the result dialog is shown. A
 * successful check saves the address to storage and UserSession; a failed one leaves the stored
 * address empty.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import printer.ReceiptPrinter;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionCheckTest
{
	private StandInPrinter printer;

	@Before
	public void setUp()
	{
		// Clears any printer left in UserSession by an earlier test, then reports Wi-Fi as
		// present, which the check requires before it connects.
		UserSession.getInstance().setESCPOSPrinter(null);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
	}

	@After
	public void tearDown() throws Exception
	{
		if (printer != null) printer.close();
	}

	private SettingsPrinterActivity check(String address) throws InterruptedException
	{
		SettingsPrinterActivity activity = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		activity.addressEditText.setText(address);
		activity.checkButton.performClick();
		// connectThread stays null when no connection is attempted, as when Wi-Fi is absent.
		if (activity.connectThread != null) activity.connectThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void checkAgainstTheStandInSavesTheAddress() throws Exception
	{
		printer = new StandInPrinter().listen(StandInPrinter.RAW_PORT);
		SettingsPrinterActivity activity = check("127.0.0.1");

		assertFalse(activity.progressDialog.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Information", shadowOf(dialog).getTitle().toString());
		// The success message is followed by the interface and the address.
		assertEquals(activity.getString(R.string.success_connection_check) + "\nWi-Fi : [ 127.0.0.1 ]", shadowOf(dialog).getMessage().toString());
		assertEquals("127.0.0.1", Settings.loadWiFiPort(activity, "01", false));
		assertEquals("127.0.0.1", UserSession.getInstance().getPortAddress());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.main_menu_listView01);
		// The main menu's first row shows the checked address.
		assertEquals("Wi-Fi : 127.0.0.1", ((Text2RowItem) list.getAdapter().getItem(0)).getText2());
	}

	@Test
	public void checkWithNothingListeningShowsTheErrorAndSavesNothing() throws Exception
	{
		// nothing listens on 127.0.0.2: the connect retries until its timeout, cut here from 10 s to 1 s
		ReceiptPrinter quick = new ReceiptPrinter();
		quick.defaultTimeout = 1000;
		UserSession.getInstance().setESCPOSPrinter(quick);
		SettingsPrinterActivity activity = check("127.0.0.2");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error code : 1003", shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getResources().getStringArray(R.array.library_return_message_1000)[3] + "\n\nWi-Fi : [ 127.0.0.2 ]",
				shadowOf(dialog).getMessage().toString());
		// A failed check leaves the stored Wi-Fi address empty.
		assertEquals("", Settings.loadWiFiPort(activity, "01", false));
	}

	@Test
	public void checkWithoutWifiWarnsAndDoesNotConnect() throws Exception
	{
		// Overrides the feature set in setUp, so the check warns and starts no thread.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		SettingsPrinterActivity activity = check("127.0.0.1");

		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(activity.connectThread);
	}
}
