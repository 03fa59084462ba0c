/*
 * Robolectric tests of the main menu. They cover which screen each row starts, row 0's port text
 * after the saved port changes, and the Bluetooth permission flow on denial and never-ask-again.
 * The last test covers the exit confirmation on back. Port changes are saved through Settings,
 * then the activity is restarted so its resume shows the new value.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	/**
	 * Idles the main looper first so work queued by the resume has run before child 0's second
	 * text is read.
	 */
	private static String row0(MainActivity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.main_menu_listView01);
		// getChildAt(0) needs the list already laid out, which setup and resume provide.
		return ((TextView) list.getChildAt(0).findViewById(R.id.text2row_Text02)).getText().toString();
	}

	private static void savePort(MainActivity activity, String interfaceType, String address)
	{
		Settings.saveInterfaceType(activity, "01", interfaceType);
		Settings.savePortAddress(activity, "01", interfaceType, address);
	}

	@Test
	public void rowsOpenTheirScreensAndRowZeroShowsThePort()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.main_menu_listView01);
		Class<?>[] screens = {SettingsPrinterActivity.class, SettingsTicketActivity.class, PrintNumTicketActivity.class};
		for (int i = 0; i < screens.length; i++)
		{
			// Clicks each row with position and id both set to its index.
			list.performItemClick(list.getChildAt(i), i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the two settings screens get the first-execute extra; the ticket screen does
			// not.
			assertEquals(i < 2, started.hasExtra(MainActivity._KEY_1STEXECUTE_));
		}

		savePort(activity, Settings.PORT_WIFI, "127.0.0.1");
		// A full pause-to-resume cycle makes the activity show the port saved just above.
		controller.pause().stop().restart().start().resume();
		assertEquals("Wi-Fi : 127.0.0.1", row0(activity));

		savePort(activity, Settings.PORT_USB, "");
		controller.pause().stop().restart().start().resume();
		// USB with an empty address still shows the interface name and a colon.
		assertEquals("USB : ", row0(activity));

		savePort(activity, Settings.PORT_BLUETOOTH, "");
		controller.pause().stop().restart().start().resume();
		// Bluetooth with an empty address counts as unset, unlike USB.
		assertEquals(activity.getString(R.string.not_set), row0(activity));
	}

	@Test
	public void deniedPermissionDialogStaysAndAsksAgain()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// The first request asks for scan then connect, and the order matters for the arrays
		// below.
		assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);
		// With the rationale flag set for both, denial leads to the please-allow dialog rather
		// than the never-ask-again one.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);

		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
			new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.permission_please_allow), shadowOf(dialog).getMessage().toString());
		// Not cancelable, so the user can only leave through the button.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK sends a new request with the same permissions and request code.
		assertNotSame(request, shadow.getLastRequestedPermission());
		assertArrayEquals(request.requestedPermissions, shadow.getLastRequestedPermission().requestedPermissions);
		assertEquals(request.requestCode, shadow.getLastRequestedPermission().requestCode);
	}

	@Test
	public void neverAskAgainDialogOpensTheAppDetails()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

		// One denial with no rationale flag set here leads to the never-ask-again dialog.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
			new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.permission_never_ask_again_checked), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// OK opens this package's app-details screen, where the permission can be turned on by
		// hand.
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());
	}

	@Test
	public void backAsksBeforeExitAndOkFinishes()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The back key is sent as down then up, a full press, and the dialog appears without the
		// activity finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.question_exit), shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the OK button finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
