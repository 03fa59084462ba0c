/*
 * Drives the printer settings screen through Robolectric: rows of its list open choice dialogs,
 * and each choice is checked in the list text, in Settings storage under "01" and in UserSession.
 * The helpers tap a row, pick a dialog item and read a row, and each one idles the main looper so
 * posted dialog work has run before the next assertion. The second test covers the up button.
 * While a changed address is unchecked, the button keeps the screen open with a prompt. It leaves
 * when the field is empty or still matches the saved address.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.DigitsKeyListener;
import android.widget.ListView;

import com.norvazo.app.assist.CharsetInfo;
import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest
{
	/**
	 * Clicks list position row, with a null view and an id equal to the position, then idles the
	 * looper so the dialog the tap opened is the latest one returned.
	 */
	private static AlertDialog tapRow(SettingsPrinterActivity activity, int row)
	{
		ListView list = activity.findViewById(R.id.settings_printer_listView01);
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void choose(AlertDialog dialog, int item)
	{
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The second text of a Text2RowItem is the current value; in these tests row 0 is the
	 * character set and row 1 the interface.
	 */
	private static String rowText(SettingsPrinterActivity activity, int row)
	{
		ListView list = activity.findViewById(R.id.settings_printer_listView01);
		return ((Text2RowItem) list.getAdapter().getItem(row)).getText2();
	}

	@Test
	public void eachChoiceIsSavedAndShownWhenTheScreensOpenAgain()
	{
		// A Bluetooth address is saved first so that switching to Bluetooth later has one to put
		// in the field; no Wi-Fi address is saved.
		Settings.saveBluetoothPort(RuntimeEnvironment.getApplication(), "01", "00:01:90:AA:BB:CC");
		ActivityController<SettingsPrinterActivity> controller = Robolectric.buildActivity(SettingsPrinterActivity.class).setup();
		SettingsPrinterActivity activity = controller.get();
		assertEquals("Shift_JIS", rowText(activity, 0));
		assertEquals("Wi-Fi", rowText(activity, 1));

		// Item 7 of the character set dialog is expected to be UTF-8, and it is stored at once
		// rather than on leaving the screen.
		choose(tapRow(activity, 0), 7);
		assertEquals("UTF-8", rowText(activity, 0));
		assertEquals("UTF-8", Settings.loadCharacterSet(activity, "01", false));

		// Picking the last entry of CHARACTER_SET_LIST opens a second dialog that lists every
		// charset CharsetInfo reports; indexOf gives -1 if US-ASCII is absent, and the choice
		// would then fail.
		String[] others = CharsetInfo.getAvailableCharsets();
		int other = Arrays.asList(others).indexOf("US-ASCII");
		choose(tapRow(activity, 0), Settings.CHARACTER_SET_LIST.length - 1);
		AlertDialog otherDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(others.length, otherDialog.getListView().getCount());
		choose(otherDialog, other);
		assertEquals("US-ASCII", rowText(activity, 0));
		// The choice reaches UserSession as well as storage.
		assertEquals("US-ASCII", UserSession.getInstance().getCharacterSet());

		// Item 1 is Bluetooth: the saved Bluetooth address fills the field and the hint changes.
		// No digits-only key listener is set, since a MAC address has letters and colons.
		choose(tapRow(activity, 1), 1);
		assertEquals("Bluetooth", rowText(activity, 1));
		assertEquals("00:01:90:AA:BB:CC", activity.addressEditText.getText().toString());
		assertEquals(activity.getString(R.string.bt_mac_address), activity.addressEditText.getHint().toString());
		assertFalse(activity.addressEditText.getKeyListener() instanceof DigitsKeyListener);
		// Choosing Bluetooth also opens a keep-connection dialog whose item 0 starts checked;
		// clicking it unchecks it, and the positive button then stores false.
		AlertDialog keep = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(keep.getListView().isItemChecked(0));
		choose(keep, 0);
		keep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Settings.loadKeepConnection(activity, "01", "Bluetooth", false));
		// Destroying the first screen makes the reopened one read everything back from storage.
		controller.pause().stop().destroy();

		SettingsPrinterActivity reopened = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		assertEquals("US-ASCII", rowText(reopened, 0));
		assertEquals("Bluetooth", rowText(reopened, 1));
		assertEquals("00:01:90:AA:BB:CC", reopened.addressEditText.getText().toString());
		assertFalse(reopened.keepConnection);

		// The main menu and the print screen read the same stored values, so their rows and fields
		// must agree with this screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.main_menu_listView01);
		assertEquals("Bluetooth : 00:01:90:AA:BB:CC", ((Text2RowItem) menu.getAdapter().getItem(0)).getText2());
		PrintNumTicketActivity print = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();
		assertEquals("US-ASCII", print.characterSet);
		assertEquals("Bluetooth", print.interfaceType);
		assertEquals("00:01:90:AA:BB:CC", print.portAddress);
		assertFalse(print.keepConnection);

		// Going back to Wi-Fi empties the field, since no Wi-Fi address was saved, and restores
		// the digits-only listener. Keep-connection stays false without any dialog being answered.
		choose(tapRow(reopened, 1), 0);
		assertEquals("Wi-Fi", UserSession.getInstance().getInterfaceType());
		assertEquals("", reopened.addressEditText.getText().toString());
		assertEquals(reopened.getString(R.string.wifi_ip_address), reopened.addressEditText.getHint().toString());
		assertTrue(reopened.addressEditText.getKeyListener() instanceof DigitsKeyListener);
		assertFalse(UserSession.getInstance().isKeepConnection());
		assertEquals("Wi-Fi", Settings.loadInterfaceType(reopened, "01", false));
	}

	@Test
	public void upWithAnUncheckedAddressAsksForTheCheckButtonAndStays()
	{
		// The saved Wi-Fi address is what the up button compares the field against.
		Settings.saveWiFiPort(RuntimeEnvironment.getApplication(), "01", "192.168.0.10");
		SettingsPrinterActivity activity = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		assertEquals("192.168.0.10", activity.addressEditText.getText().toString());

		// A changed, unchecked address makes up show the tap-check prompt instead of finishing.
		activity.addressEditText.setText("192.168.0.11");
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.tap_check_button),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		// An empty field lets up finish and return true.
		activity.addressEditText.setText("");
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());

		// A fresh screen whose field still holds the saved address also finishes at once.
		SettingsPrinterActivity same = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		assertTrue(same.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(same.isFinishing());
	}
}
