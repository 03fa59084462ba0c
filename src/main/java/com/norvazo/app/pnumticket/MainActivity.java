/*
 * Shows a menu list whose three rows open the printer settings, ticket settings and ticket
 * printing screens, and asks for the runtime permissions that the device's Android version needs.
 * onCreate sets the title and the self reference. onStart loads preferences through the shared
 * UserSession, rebuilds the rows and adapter, and requests permissions. onResume then reads the
 * interface type and port address from the same session to fill in the first row's second line, so
 * it relies on onStart having built the rows first. onDestroy drops the list, adapter and rows,
 * and the permission result picks one of two non-cancelable dialogs.
 */
package com.norvazo.app.pnumticket;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvazo.app.assist.AlertView;
import com.norvazo.app.assist.RuntimePermissionUtils;
import com.norvazo.app.assist.Text2RowAdapter;
import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen of the app; every setting it shows comes from the UserSession singleton rather than
 * from its own storage.
 */
public class MainActivity extends AppCompatActivity
{
	/*  *****************************************************************
	 *      Attributes
	 *  *****************************************************************  */

	/*
	 *      Constants
	 */

	static final String cn = new Object() {}.getClass().getEnclosingClass().getName();

	/*
	 *      Variables
	 */
	public MainActivity activityContext;

	// Extra parameter key
	public static final String  _KEY_1STEXECUTE_ = "1STEXECUTE";

	/*
	 *      Resources
	 */

	// Menu data
	public ListView                        menuListView        = null;
	/**
	 * Renders menuItems into the list; created in each onStart and dropped in onDestroy.
	 */
	public Text2RowAdapter                 menuAdapter         = null;
	/**
	 * Row 0 is printer settings, whose second line onResume rewrites; row 1 is ticket settings and
	 * row 2 is ticket printing, matching the indexes itemClickListener switches on.
	 */
	public ArrayList<Text2RowItem>    menuItems           = null;
	/**
	 * Copied from the session in each onResume; the text "USB" is the one type shown without
	 * needing an address.
	 */
	public String                          interfaceType;
	/**
	 * MAC or IP address copied from the session in each onResume; may be empty when not yet
	 * configured.
	 */
	public String                          portAddress;

	/*  *****************************************************************
	 *      Lifecycle(Android OS) Overrides
	 *  *****************************************************************  */

	/*
	 *      1. Foreground lifetime
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  // super class caller

		setContentView(R.layout.activity_main);

		/*  ***********************
		 *      Common definition
		 *  ***********************  */

		String appName = getString(R.string.app_name);

		// The simple name of the activity class used for display
		String activityTitle = getString(R.string.activity_title_main);
		// Set Activity title
		setTitle(appName + "  - " + activityTitle + " -");

		// onStart passes this reference to loadPreferencesAll and the click listener builds
		// intents from it, so it must be set here before either can run.
		this.activityContext = this;  // used for the sub classes
	}

	@Override public final void onStart()
	{
		super.onStart();

		/*  **********************
		 *      Get preferences
		 *  **********************  */

		// Overwrite preferences
		final boolean  overwrite = false;
		// Preference id
		final String preferenceId = "01";

		// Load preferences
		UserSession.getInstance().loadPreferencesAll(activityContext, preferenceId, overwrite);

		/*  **********************************
		 *      Menu definition on ActionBar
		 *  **********************************  */

		// ActionBar data
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) actionBar.applyDisplayOptions();

		/*  *******************
		 *      Menu contents
		 *  *******************  */

		// Menu information resources
		menuItems = new ArrayList<>();
		// Rows are recreated on every onStart, so returning from another screen gets a fresh list;
		// the single space in row 0 is a placeholder that onResume replaces.
		menuItems.add(
			new Text2RowItem(
				getString(R.string.activity_title_settings_printer),
				" ",
				R.drawable.k_menu_printer_holo_light,
				R.drawable.k_arrow_right_holo_light));
		menuItems.add(
			new Text2RowItem(
				getString(R.string.activity_title_settings_ticket),
				"",
				R.drawable.k_menu_manage,
				R.drawable.k_arrow_right_holo_light));
		menuItems.add(
			new Text2RowItem(
				getString(R.string.activity_title_ticket),
				"",
				R.drawable.ic_launcher,
				R.drawable.k_arrow_right_holo_light));

		// ListView / Adapter
		menuAdapter = new Text2RowAdapter(this, R.layout.text_2_row, menuItems);

		// ListView
		menuListView = (ListView) findViewById(R.id.main_menu_listView01);
		menuListView.setAdapter(menuAdapter);

		// Set up listeners
		menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// itemClickListener is a field set when the activity object is built, so it is already
		// non-null here.
		menuListView.setOnItemClickListener(itemClickListener);

		/*  *****************************
		 *      Request permissions list
		 *  *****************************  */
		List<String> permissionsList = new ArrayList<>();
		// Checks the newest API level first so only one set is requested: 31 and up asks for
		// Bluetooth scan and connect, 29 to 30 for fine location, 23 to 28 for coarse location,
		// and below 23 the list stays empty. The request code 1234 must equal REQUEST_CODE in
		// onRequestPermissionsResult.
		if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT)
		{
			permissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
			permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		else if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT)
		{
			permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
		{
			permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// List<String> To String(Array)
		String[] permissions = permissionsList.toArray(new String[0]);

		/*  **********************************
		 *      Request permissions on AppSet
		 *  **********************************  */
		if (!RuntimePermissionUtils.checkPermissions(this, permissions))
			RuntimePermissionUtils.requestPermissions(this, permissions, 1234);
	}

	/*
	 *      2. Visible lifetime
	 */

	@Override public final void onResume()
	{
		super.onResume();

		// USB / Bluetooth / Wi-Fi : ipaddress or macaddress
		UserSession userSession = UserSession.getInstance();
		interfaceType = userSession.getInterfaceType();
		portAddress   = userSession.getPortAddress();
		String mainMenuDescription = interfaceType + " : " + portAddress;
		// Every interface but USB needs a port address
		if (!interfaceType.equals("USB") && TextUtils.isEmpty(portAddress))
			mainMenuDescription = getString(R.string.not_set);

		// PrinterSettings
		int id = 0;
		// Index 0 is the printer settings row built in onStart, which always runs before onResume.
		menuItems.get(id).setText2(mainMenuDescription);

		// Refresh the first row
		menuListView.getAdapter().getView(id, menuListView.getChildAt(id), menuListView);
	}

	/*
	 *      3. Foreground lifetime
	 */

	@Override public final void onPause()
	{
		super.onPause();
	}

	/*
	 *      4. Visible lifetime
	 */

	@Override public final void onStop()
	{
		super.onStop();
	}

	/*
	 *      5. Entire lifetime
	 */

	@Override public final void onDestroy()
	{
		// The adapter is detached before the references are dropped, so the list no longer points
		// at the rows being cleared.
		if (menuListView != null){
			menuListView.setAdapter(null);
			menuListView = null;
		}

		if (menuAdapter != null) menuAdapter = null;

		if (menuItems != null){
			menuItems.clear();
			menuItems = null;
		}

		// The activity's own references are released before the superclass teardown runs.
		super.onDestroy();
	}

	/*
	 *      onXxxxx( Basic operations )
	 */

	@Override public final void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Back does not leave at once: it opens the exit question, and only FinishListener's click
	 * ends the activity. Returning true consumes the key; other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key event

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			AlertView.show(this, 0, 0,
					R.string.question_exit, new FinishListener(), true);

			return true;				// not in use default event
		}

		return false;					// in use default event
	}

	/*  *****************************************************************
	 *      Listener class
	 *  *****************************************************************  */

	public class FinishListener implements DialogInterface.OnClickListener {

		/**
		 * Finishes the enclosing MainActivity whichever dialog button it is attached to.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Finish activity
			finish();
		}
	}

	/*  *****************************************************************
	 *      Assistance methods
	 *  *****************************************************************  */

	/*
	 *      Listener
	 */

	// ListView item Listener
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		// index is the clicked row's position in menuItems. The two settings screens get the
		// 1STEXECUTE extra with an empty value, while the printing screen is started with no
		// extras.
		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long id)
		{
			Intent subActivity;

			switch (index)
			{
				case 0:  // PrinterSettings
					subActivity = new Intent(activityContext, SettingsPrinterActivity.class);
					subActivity.putExtra(_KEY_1STEXECUTE_, "");
					startActivity(subActivity);
					break;
				case 1:  // TicketSettings
					subActivity = new Intent(activityContext, SettingsTicketActivity.class);
					subActivity.putExtra(_KEY_1STEXECUTE_, "");
					startActivity(subActivity);
					break;
				case 2:  // PrntNumticket
					subActivity = new Intent(activityContext, PrintNumTicketActivity.class);
					startActivity(subActivity);
					break;
				case 3:  // Close
					// Close the application
					AlertView.show(MainActivity.this, 0, 0,
					               R.string.question_exit, new FinishListener(), true);
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Acts only on request code 1234, the code used in onStart. A denied permission whose
	 * rationale check returns false means the system will not show the request again, and that
	 * switches to the second dialog.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		final int REQUEST_CODE = 1234;
		if( requestCode == REQUEST_CODE ){

			// Stays true only if every entry in grantResults is PERMISSION_GRANTED; an empty
			// result array leaves it true and no dialog is shown.
			boolean allGranted = true;			// Set display flag
			// Cleared when any denied permission has no rationale to show, even if other denied
			// ones do.
			boolean accetpRequestSnack = true;	// Set display flag

			// Permission check result
			for( int i = 0; i < grantResults.length; i++ ) {
				// result
				boolean shouldShowRequest = RuntimePermissionUtils.shouldShowRationale(MainActivity.this, new String[]{permissions[i]});

				// On request permissions
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;	// All granted flag.
					// without unCheck : onRequestPermissionResult( returned result ) :: grantResults = -1 /  shouldShowRequest = true
					// with    unCheck : onRequestPermissionResult( returned result ) :: grantResults = -1 /  shouldShowRequest = false
					if(!shouldShowRequest) accetpRequestSnack = false;
				}
			}

			// Example: SCAN denied with rationale true and CONNECT granted gives allGranted false
			// and the flag still true, so the first dialog appears; if SCAN's rationale were
			// false, the second dialog would appear instead.
			if(!allGranted) {

				// Dialog
				Dialog dialog;

				// Both dialogs are non-cancelable, so the user must press OK, which goes to
				// PermissionRequestListener in this branch or DialogButtonListener with code 0 in
				// the other.
				if (accetpRequestSnack)	// If ignoreCheck[PermissionCheckAlertDialog] is not checked
				{
					// AlertDialog Builder
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

					// Icon
					alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
					alertDialogBuilder.setTitle(R.string.permission_denied);
					alertDialogBuilder.setMessage(R.string.permission_please_allow);
					// Not cancelable :  All permission request must be allowed
					alertDialogBuilder.setCancelable(false);
					// Button
					alertDialogBuilder.setPositiveButton(android.R.string.ok, new PermissionRequestListener(this, permissions));

					// Create dialog
					dialog = alertDialogBuilder.create();
				} else  // If ignoreCheck[dialog box] is checked
				{
					// AlertDialog Builder
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

					// Icon
					alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
					alertDialogBuilder.setTitle(R.string.permission_denied);
					alertDialogBuilder.setMessage(R.string.permission_never_ask_again_checked);
					// Not cancelable
					alertDialogBuilder.setCancelable(false);
					// Button
					alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 0));

					// Create dialog
					dialog = alertDialogBuilder.create();
				}

				dialog.show();
			}
		}
	}
}
