package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private StandInPrinter printer;

	@Before
	public void setUp()
	{
		System.setProperty("escpos.search.network", "127.0.0");
		UserSession.getInstance().setESCPOSPrinter(null);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void tearDown() throws Exception
	{
		System.clearProperty("escpos.search.network");
		if (printer != null) printer.close();
	}

	private SettingsPrinterActivity open(String interfaceType)
	{
		Settings.saveInterfaceType(app, "01", interfaceType);
		return Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
	}

	// The worker posts to the main looper (and Bluetooth results arrive there), so it runs while the worker does
	private static void runUntilDone(Thread worker) throws InterruptedException
	{
		while (worker.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Exactly one found item with the given texts. The adapter count shows the list view is
	 * showing it.
	 */
	private static void assertRow(SettingsPrinterActivity activity, String text1, String text2)
	{
		assertEquals(1, activity.foundItems.size());
		assertEquals(text1, ((Text2RowItem) activity.foundItems.get(0)).getText1());
		assertEquals(text2, ((Text2RowItem) activity.foundItems.get(0)).getText2());
		assertEquals(1, activity.addressListView.getAdapter().getCount());
	}

	/**
	 * After a search ends, the progress dialog is gone and the search, check and address controls
	 * are enabled again.
	 */
	private static void assertControlsRestored(SettingsPrinterActivity activity)
	{
		assertFalse(activity.progressDialog.isShowing());
		assertTrue(activity.searchButton.isEnabled());
		assertTrue(activity.checkButton.isEnabled());
		assertTrue(activity.addressEditText.isEnabled());
	}

	@Test
	public void wifiSearchFindsTheStandInAndATapOnItsRowChecksIt() throws Exception
	{
		printer = new StandInPrinter().listen(StandInPrinter.RAW_PORT);
		SettingsPrinterActivity activity = open("Wi-Fi");
		activity.searchButton.performClick();
		// Joining without idling the looper leaves the worker's posted results unrun.
		activity.connectThread.join();
		// The list backs the adapter, so the worker leaves it to the main looper
		assertTrue(activity.foundItems.isEmpty());
		runUntilDone(activity.connectThread);

		// The found row shows the address with the port in brackets.
		assertRow(activity, "127.0.0.1", "[ 9100 ]");
		assertControlsRestored(activity);

		// Tapping the row copies its address into the field and runs a check, which saves the port
		// when it succeeds.
		activity.addressListView.performItemClick(null, 0, 0);
		runUntilDone(activity.connectThread);
		assertEquals("127.0.0.1", activity.addressEditText.getText().toString());
		assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("127.0.0.1", Settings.loadWiFiPort(app, "01", false));
	}

	@Test
	public void bluetoothSearchListsTheDiscoveredDeviceAndCancelsDiscovery() throws Exception
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:01:90:12:34:56");
		shadowOf(device).setName("Receipt Printer");
		SettingsPrinterActivity activity = open("Bluetooth");
		activity.searchButton.performClick();
		Thread search = activity.connectThread;
		while (search.isAlive() && !adapter.isDiscovering()) Thread.sleep(10);

		assertFalse(activity.searchButton.isEnabled());
		assertTrue(activity.progressDialog.isShowing());
		// The found broadcast carries the device as its extra, as the platform sends it.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		runUntilDone(search);

		assertRow(activity, "00:01:90:12:34:56", "[ Receipt Printer ]");
		// The search cancels discovery when it ends.
		assertFalse(adapter.isDiscovering());
		assertControlsRestored(activity);
	}

	@Test
	public void searchFindingNothingShowsTheNotFoundAlertAndRestoresTheControls() throws Exception
	{
		SettingsPrinterActivity activity = open("Wi-Fi");
		activity.searchButton.performClick();
		runUntilDone(activity.connectThread);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wi-Fi", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.search_not_found), shadowOf(dialog).getMessage().toString());
		assertEquals(0, activity.foundItems.size());
		assertControlsRestored(activity);
	}

	@Test
	public void pairedPrintersAreListedForABluetoothPort()
	{
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("74:F0:7D:00:00:01");
		shadowOf(paired).setName("Receipt Printer");
		// Two bonded devices, but only the named printer gets a row; no search is pressed.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(paired, ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"))));
		SettingsPrinterActivity activity = open("Bluetooth (Secure)");

		// Paired devices get a [ Paired ] tag after the name.
		assertRow(activity, "74:F0:7D:00:00:01", "[ Receipt Printer ] [ Paired ]");
	}
}
