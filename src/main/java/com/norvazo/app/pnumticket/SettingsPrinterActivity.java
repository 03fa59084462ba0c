/*
 * An Android settings screen for picking how a receipt printer is reached (Bluetooth, USB or
 * Wi-Fi) and at what address. onCreate binds the views and disconnects the printer shared through
 * UserSession. onStart reloads the saved preferences for slot "01", turns the stored values into
 * list indices, and sets up the address controls through applyInterface. It also wires the list
 * and button listeners, passing codes 0 and 1. applyInterface fills foundItems with matching
 * paired devices or clears the list, and setControlsEnabled decides which controls accept input.
 * startConnecting and the two discovery runnables run printer work on worker threads and post view
 * updates back to the main looper, sharing escposPrinter and foundItems with the activity.
 */
package com.norvazo.app.pnumticket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvazo.app.assist.AlertView;
import com.norvazo.app.assist.CharsetInfo;
import com.norvazo.app.assist.ProgressBarDialog;
import com.norvazo.app.assist.Text2RowAdapter;
import com.norvazo.app.assist.Text2RowItem;
import com.norvazo.app.assist.UserSession;

import java.util.ArrayList;
import java.util.Objects;

public class SettingsPrinterActivity extends AppCompatActivity {
	//--------------------------------------------------------------------------
	// [Constant definition]
	//--------------------------------------------------------------------------
	public static final int			DEBUG_LEVEL;

	static {
		DEBUG_LEVEL = 0;
		// A class literal is never null, so this line only references SettingsPrinterActivity$1
		// during class initialization and cannot throw.
		Objects.requireNonNull(SettingsPrinterActivity$1.class);
	}

	//--------------------------------------------------------------------------
	// [Variable definition]
	//--------------------------------------------------------------------------
	public BluetoothAdapter		bluetoothAdapter = null;
	/**
	 * Shared with UserSession: onCreate takes the session's instance, and each discovery runnable
	 * reassigns it, creating one and storing it in the session when the session has none.
	 */
	public printer.ReceiptPrinter escposPrinter = null;
	/**
	 * Set to this in onCreate and used as the Context for preferences, permission checks and
	 * alerts; it is null before onCreate runs.
	 */
	public SettingsPrinterActivity	hostActivity = null;
	public ProgressBarDialog		progressDialog	= null;

	public ArrayList				settingsItems	= null;
	public Text2RowAdapter			settingsAdapter	= null;
	/**
	 * Final so the adapter built over it in applyInterface keeps seeing the same list that the
	 * discovery runnables append to.
	 */
	public final ArrayList			foundItems		= new ArrayList();
	public Text2RowAdapter			addressAdapter	= null;
	public String[]				paperTypes		= null;
	public String[]				printerPorts	= null;
	public String[]				portDescriptions= null;
	/**
	 * Fixed to "01" in onCreate; it picks the preference set that is loaded and decides whether
	 * the address list is bound or cleared.
	 */
	public String					printerSlot;
	public String					paperWidthMm;
	public String					paperWidthDots;
	public String					paperType;
	public String					characterSet;
	public String					interfaceType;
	public String					portAddress;
	public boolean					keepConnection;

	/**
	 * These indices keep their earlier value (0 at first) when a stored setting matches no list
	 * entry, except charsetIndex, which onStart resets to the last entry first.
	 */
	public int						portIndex = 0;
	public int						charsetIndex = 0;
	public int						availableCharsetIndex = 0;
	public int						paperWidthIndex = 0;
	public int						paperTypeIndex = 0;
	public int 					pendingState;
	public int						retryCount;
	/**
	 * Holds the thread most recently started by startConnecting; volatile so a write is seen by
	 * other threads reading the field.
	 */
	public volatile Thread			connectThread;

	// Paired devices whose address starts with one of these prefixes are listed
	public final String[] macPrefixes = {
										"00:01:90",
										"00:13:7B",
										"74:F0:7D",
										"00:07:80",
										"88:6B:0F"
												};

	public ListView				interfaceListView = null;
	public EditText				addressEditText = null;
	public Button					checkButton = null;
	public ListView				addressListView = null;
	public Button					searchButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_setting_printer_menu);
		
		String sTheme = getString(R.string.app_name) + "  - " + getString(R.string.activity_title_settings_printer) + " -";
		setTitle(sTheme);
		ActionBar actionBar = getSupportActionBar();
		if ( null != actionBar ) { actionBar.setHomeButtonEnabled(true); actionBar.setDisplayHomeAsUpEnabled(true); }
		
		hostActivity = this;


		// Must be set before onStart, which reads it for loading preferences and in
		// applyInterface.
		printerSlot = "01";

		paperTypes		= getResources().getStringArray(R.array.sarray_paper_type);
		printerPorts	= getResources().getStringArray(R.array.sarray_printer_port);
		portDescriptions=getResources().getStringArray(R.array.sarray_printer_port_description);

		addressEditText	= (EditText)findViewById( R.id.settings_printer_EditText01 );
		checkButton		= (Button)  findViewById( R.id.settings_printer_check_Button01 );
		interfaceListView = (ListView)  findViewById( R.id.settings_printer_listView01 );
		addressListView = (ListView)findViewById( R.id.settings_printer_address_ListView01 );
		searchButton	= (Button)  findViewById( R.id.settings_printer_search_Button01 );
		
		// Any open connection on the shared printer is dropped, so the screen starts disconnected;
		// a null session printer is left for the discovery runnables to create.
		printer.ReceiptPrinter pipelinePrinter = UserSession.getInstance().getESCPOSPrinter();
		escposPrinter = pipelinePrinter;
		if (escposPrinter != null) {
			escposPrinter.disconnect();
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();

		// Runs on every start, so values saved while the screen was hidden are shown again on
		// return.
		UserSession.getInstance().loadPreferencesAll(hostActivity, printerSlot, false);
		UserSession session = UserSession.getInstance();

		paperWidthMm	= session.getPaperWidth_mm();
		paperWidthDots	= session.getPaperWidth_dots();
		// There is no break, so with duplicate entries the last match wins; with no match
		// paperWidthIndex keeps its previous value.
		for ( int i = 0; i < Settings.PAPER_WIDTH_MM_LIST.length; i++ ) {
			if ( Settings.PAPER_WIDTH_MM_LIST[i].equals( paperWidthMm ) )  paperWidthIndex = i;
		}
		
		paperType		= session.getPaperType();
		for ( int i = 0; i < Settings.PRE_PAPER_TYPE_LIST.length; i++ ) {
			if ( Settings.PRE_PAPER_TYPE_LIST[i].equals( paperType ) ) paperTypeIndex = i;
		}
		
		characterSet	= session.getCharacterSet();
		// Fallback when nothing matches: with a five-entry list and an unknown characterSet,
		// charsetIndex ends as 4.
		charsetIndex = Settings.CHARACTER_SET_LIST.length - 1;
		for ( int i = 0; i < Settings.CHARACTER_SET_LIST.length; i++ ) {
			if ( Settings.CHARACTER_SET_LIST[i].equals( characterSet ) ) { charsetIndex = i; break; }
		}
		// Unlike charsetIndex, availableCharsetIndex has no fallback and keeps its old value when
		// characterSet is not available.
		String [] availableCharsets = CharsetInfo.getAvailableCharsets();
		for (int i = 0; i < availableCharsets.length; i++) {
			if ( availableCharsets[i].equals( characterSet ) ) { availableCharsetIndex = i; break;}
		}
		
		interfaceType	= session.getInterfaceType();
		applyInterface(interfaceType);
		// Runs after applyInterface, so portIndex is still the old value during that call.
		for ( int i = 0; i < printerPorts.length; i++ ) {
			if ( printerPorts[i].equals( interfaceType ) ) { portIndex = i; break; }
		}
		
		portAddress		= session.getPortAddress();
		EditText editText = (EditText) findViewById( R.id.settings_printer_EditText01 );
		editText.setText( portAddress );
		
		keepConnection = session.isKeepConnection();
		
		// Runs again after the address text is set; each Bluetooth run clears foundItems before
		// refilling it, so paired rows are not listed twice.
		applyInterface(interfaceType);

		// Build Text2RowItem list for settings
		settingsItems = new ArrayList();
		// Row 0 shows the character set and row 1 the port name picked by portIndex.
		settingsItems.add( new Text2RowItem(
				getString(R.string.charcter_set_label),
				characterSet, R.drawable.ic_menu_more ));
				
		settingsItems.add( new Text2RowItem(
				getString(R.string.printer_port_label),
				printerPorts[portIndex], R.drawable.ic_menu_more ));
		
		settingsAdapter = new Text2RowAdapter(this, R.layout.text_2_row, settingsItems );
		interfaceListView.setAdapter( settingsAdapter );
		// The list sits inside a ScrollView, so its height is fixed to fit all rows instead of
		// scrolling on its own.
		fitListViewHeight( interfaceListView );

		// The same listener classes serve both controls in each pair: code 0 for the interface
		// list and check button, 1 for the address list and search button.
		interfaceListView.setOnItemClickListener(new SettingsPrinterItemListener(this, 0));
		checkButton.setOnClickListener( new PrinterButtonClickListener(this, 0) );

		addressListView.setOnItemClickListener( new SettingsPrinterItemListener(this, 1));
		searchButton.setOnClickListener(new PrinterButtonClickListener(this, 1));
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		// Below Android 12 (S) there is no BLUETOOTH_SCAN runtime permission, so the check passes;
		// from 12 on, discovery is cancelled only when that permission is granted.
		if ((bluetoothAdapter != null) && ((Build.VERSION_CODES.S > Build.VERSION.SDK_INT) || (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) &&
				bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
			try {
				// Blocks the main thread for 500 ms after cancelling; an interrupt just ends the
				// wait early.
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}
		}
		int ossConfigurations = getChangingConfigurations();
		String message = String.format("0x%08x", ossConfigurations);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
        	if( getCurrentFocus() != null )	{
        		// Hides any open soft keyboard before the screen is left or the alert appears.
        		final InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        	}
    		
        	String address = addressEditText.getText().toString();
			// Compares the typed address with the one saved for this slot and interface, ignoring
			// case, so "aa:bb" and "AA:BB" count as equal.
			String sprefAddress = Settings.loadPortAddress(hostActivity, printerSlot, interfaceType, false);
			// A non-empty address that differs from the saved one keeps the screen open and asks
			// the user to tap the check button; an empty field or a match lets finish run.
			if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(sprefAddress)) {
				AlertView.show( hostActivity,
										0,
										0,
										R.string.tap_check_button );
        		return super.onOptionsItemSelected(item);
        	}

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	// Called from onStart()
	public final void applyInterface(String interfaceType) {
		// Switching on a null String throws NullPointerException, so interfaceType must be
		// non-null; an unknown name only reaches setControlsEnabled, which then changes nothing.
		switch (interfaceType) {
		// [Bluetooth] interface
		case "Bluetooth":
		case "Bluetooth (Secure)":
		case "Bluetooth (Insecure)":
			foundItems.clear();
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			// Asks the system to turn Bluetooth on when it is off; on Android 12 and later this
			// happens only if BLUETOOTH_CONNECT is granted, and otherwise it is skipped without
			// notice.
			if ((bluetoothAdapter != null) && !bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				if ((Build.VERSION_CODES.S > Build.VERSION.SDK_INT) || (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
					startActivity(enableBtIntent);
				}
			}
			addressAdapter = new Text2RowAdapter(this, R.layout.text_2_row, foundItems );
			// Only slots "01" to "03" get the address adapter; any other slot leaves the list view
			// unbound.
			switch (printerSlot) {
			case "01":
			case "02":
			case "03":
				addressListView.setAdapter( addressAdapter );
				break;
			}
			// Reading bonded devices needs BLUETOOTH_CONNECT on Android 12 and later, so without
			// it no paired rows are listed.
			if ((bluetoothAdapter != null) && ((Build.VERSION_CODES.S > Build.VERSION.SDK_INT) || (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))) {
				for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
					// The prefixes are distinct and all eight characters long, so each address
					// matches at most one and a device is added at most once.
					for (String macPrefix : macPrefixes) {
						if (device.getAddress().startsWith(macPrefix)) {
							Text2RowItem item = new Text2RowItem( device.getAddress(), "[ " + device.getName() + " ] [ Paired ]",
																R.drawable.k_menu_printer_holo_light );
							foundItems.add( item );
						}
					}
					foundItems.isEmpty();
					foundItems.size();
				}
				// Resized after the rows are added so every paired device stays visible inside the
				// scroll view.
				SettingsPrinterActivity.fitListViewHeight( addressListView );
				final ScrollView scrollView = (ScrollView) findViewById( R.id.settings_printer_scrollView );
				// Posted to the scroll view's queue, so it runs after the current onStart work
				// rather than at once.
				scrollView.post(new ScrollToBottomRunnable(scrollView, 2));
			}
			addressEditText.setHint(R.string.bt_mac_address);
			// The default key listener is taken from a fresh EditText, which undoes the
			// digits-only listener left by an earlier Wi-Fi setup.
			EditText editText = new EditText( hostActivity );
			addressEditText.setKeyListener(editText.getKeyListener());
			addressEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;

		// [USB] interface
		case "USB":
			clearPrinterList(printerSlot);
			addressEditText.setHint(R.string.usb_device_class);
			break;

		// [Wi-Fi] interface
		case "Wi-Fi":
			foundItems.clear();
			clearPrinterList(printerSlot);
			addressEditText.setHint( R.string.wifi_ip_address );
			addressEditText.setKeyListener( DigitsKeyListener.getInstance("0123456789.") );
			break;
		}
		
		setControlsEnabled(interfaceType, true);
	}

	// Call from void applyInterface()
	public final void clearPrinterList(String printerSlot) {
		// Only slot "01" empties its list; slots "02" and "03" leave it unchanged, and a missing
		// list view or adapter makes this a no-op.
		switch (printerSlot) {
		case "01":
			ListView pairedLists = addressListView;
			if (pairedLists == null) return;
			ArrayAdapter adapterPairLists = (ArrayAdapter)pairedLists.getAdapter();
			if (adapterPairLists != null) {
				adapterPairLists.clear();
			}
			break;
		case "02":
		case "03":
			break;
		}
	}

	/**
	 * With enabled false, all three controls are turned off whatever the interface; with true and
	 * an unknown interface, nothing changes.
	 */
	public final void setControlsEnabled(String interfaceType, boolean enabled) {
		if (enabled) {
			switch (interfaceType) {
			// [Bluetooth] interface
			case "Bluetooth":
			case "Bluetooth (Secure)":
			case "Bluetooth (Insecure)":
			// [Wi-Fi] interface
			case "Wi-Fi":
				addressEditText.setEnabled(true);
				checkButton.setEnabled(true);
				searchButton.setEnabled(true);
				return;
			
			// [USB] interface
			case "USB":
				// USB takes no typed address and has no search, but the check button stays usable.
				addressEditText.setEnabled(false);
				checkButton.setEnabled(true);
				searchButton.setEnabled(false);
				return;
			}
		} else {
			addressEditText.setEnabled(false);
			checkButton.setEnabled(false);
			searchButton.setEnabled(false);
		}
	}

	// Port types: 0 = network, 1 = Bluetooth secure, 2 = Bluetooth insecure, 3 = USB; 1101 for an unknown interface
	public final int connectPrinter(String interfaceType, String printerAddress) {
		// Returned unchanged for an unrecognized interface name; plain "Bluetooth" uses the same
		// port code as the insecure variant.
		int result = 1101;
		switch (interfaceType) {
		// [Bluetooth] interface
		case "Bluetooth":
		case "Bluetooth (Insecure)":
			result = escposPrinter.connect(2, printerAddress);
			break;
		case "Bluetooth (Secure)":
			result = escposPrinter.connect(1, printerAddress);
			break;

		// [USB] interface
		case "USB":
			// The USB connection receives the activity as its Context and no address.
			escposPrinter.setContext( hostActivity );
			result = escposPrinter.connect(3, null);
			break;

		// [Wi-Fi] interface
		case "Wi-Fi":
			result = escposPrinter.connect(0, printerAddress);
			break;
		}
		return result;
	}

	// Sets the list view's height so that all of its items are shown
	public static void fitListViewHeight(ListView listView) {
		// Needs a non-null adapter. Each row is measured with an unspecified size (measure(0, 0)),
		// and dividers are added between rows: three 48 px rows with 2 px dividers give 144 + 2 ×
		// 2 = 148 px.
		Adapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams( params );
	}

	public final void startConnecting() {
		// A new dialog is built on each call; for an unknown interface it keeps its default title.
		progressDialog = new ProgressBarDialog( this );
		switch (interfaceType) {
		// [Bluetooth] interface
		case "Bluetooth":
		case "Bluetooth (Secure)":
		case "Bluetooth (Insecure)":
			progressDialog.setTitle(R.string.bluetooth_label);
			break;
		// [USB] interface
		case "USB":
			progressDialog.setTitle(R.string.usb_label);
			break;
		// [Wi-Fi] interface
		case "Wi-Fi":
			progressDialog.setTitle(R.string.wifi_label);
			break;
		}
		progressDialog.setMessage( getString(R.string.connect_ing) );
		progressDialog.show();

		// The connection work runs off the main thread in PrinterConnectionRunnable with code 0,
		// while the dialog shows progress.
		connectThread = new Thread(new PrinterConnectionRunnable(this, 0));
		connectThread.start();
	}

	/**
	 * Reports whether the device declares the hardware feature, not whether it is switched on.
	 */
	public static boolean hasBluetooth(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	public static boolean hasUsbHost(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	public static boolean hasWiFi(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}

	public final boolean checkInterfaceSupport(SettingsPrinterActivity activity, String interfaceType) {
		String message = "";
		boolean hasFeature = false;
		// An unknown interface name leaves hasFeature false, so the alert shows only the separator
		// and the prompt to pick another interface.
		switch (interfaceType) {
		// [Bluetooth] interface
		case "Bluetooth (Secure)":
		case "Bluetooth (Insecure)":
		case "Bluetooth":
			if (hasBluetooth(activity)) {
				hasFeature = true;
			} else {
				message = getString(R.string.does_not_support_bluetooth);
			}
			break;

		// [USB] interface
		case "USB":
			if (hasUsbHost(activity)) {
				hasFeature = true;
			} else {
				message = getString(R.string.does_not_support_usb);
			}
			break;

		// [Wi-Fi] interface
		case "Wi-Fi":
			if (hasWiFi(activity)) {
				hasFeature = true;
			} else {
				message = getString(R.string.does_not_support_wifi);
			}
			break;
		}
		if (!hasFeature) {
			message += " \n\n";
			message += getString(R.string.select_other_interface);

			com.norvazo.app.assist.AlertView.show( hostActivity, "Warning", message );
		}
		return hasFeature;
	}

	/**
	 * Reuses the session's printer or creates one and stores it in the session. Adding the results
	 * to foundItems and the finish step are posted to the main looper because views may only be
	 * touched there.
	 */
	public class BluetoothDiscoveryRunnable implements Runnable {

		/**
		 * Bound to the main looper, so posted work runs on the UI thread no matter which thread
		 * calls run.
		 */
		public final Handler handler = new Handler(Looper.getMainLooper());
		public final SettingsPrinterActivity outer = SettingsPrinterActivity.this;

		@Override
		public void run() {
			UserSession sessionInstance = UserSession.getInstance();
			printer.ReceiptPrinter pipelinePrinter = sessionInstance.getESCPOSPrinter();
			escposPrinter = pipelinePrinter;
			// When the session has no printer, one is created here and stored in the session, so
			// later screens share it.
			if (escposPrinter == null) {
				escposPrinter = new printer.ReceiptPrinter();
				escposPrinter.setContext(hostActivity);
				sessionInstance.setESCPOSPrinter(escposPrinter);
				int debugLevel = SettingsPrinterActivity.DEBUG_LEVEL;
				Objects.toString(escposPrinter);
			} else {
				// An existing printer is disconnected before it is used for searching.
				pipelinePrinter.disconnect();
			}

			int[] pSearchedNum = new int[1];
			// The count array is not read afterwards; the rows come from the returned array's
			// length.
			printer.DeviceInfo[] pBTDevList = escposPrinter.searchPrinter(1, 10, pSearchedNum);
			// The list backs the adapter, so the rows are added on the main looper.
			handler.post(() -> {
				for (int i = 0; i < pBTDevList.length; i++) {
					// The MAC address becomes the row's first text, and the name the bracketed second line.
					foundItems.add(new Text2RowItem(
							pBTDevList[i].macAddress,
							"[ " + pBTDevList[i].deviceName + " ]",
							R.drawable.k_menu_printer_holo_light));
				}
			});
			// A Handler runs posted work in order, so this runs after the rows above have been
			// added.
			handler.post(new DiscoveryFinishedRunnable(this, 0));
		}
	}

	/**
	 * Does the same as the Bluetooth search with different search arguments, listing each found
	 * device's IP address with its port as the second line.
	 */
	public class NetDiscoveryRunnable implements Runnable {

		public final Handler handler = new Handler(Looper.getMainLooper());
		public final SettingsPrinterActivity outer = SettingsPrinterActivity.this;

		@Override
		public void run() {
			UserSession sessionInstance = UserSession.getInstance();
			printer.ReceiptPrinter pipelinePrinter = sessionInstance.getESCPOSPrinter();
			escposPrinter = pipelinePrinter;
			if (escposPrinter == null) {
				escposPrinter = new printer.ReceiptPrinter();
				escposPrinter.setContext(hostActivity);
				sessionInstance.setESCPOSPrinter(escposPrinter);
				int debugLevel = SettingsPrinterActivity.DEBUG_LEVEL;
				Objects.toString(escposPrinter);
			} else {
				pipelinePrinter.disconnect();
			}

			int[] pSearchedNum = new int[1];
			printer.DeviceInfo[] pNetDevList = escposPrinter.searchPrinter(0, 3, pSearchedNum);
			// The rows are added on the main looper because foundItems backs the address adapter.
			handler.post(() -> {
				for (int i = 0; i < pNetDevList.length; i++) {
					foundItems.add(new Text2RowItem(
							pNetDevList[i].ipAddress,
							"[ " + pNetDevList[i].port + " ]",
							R.drawable.k_menu_printer_holo_light));
				}
			});
			// Posted after the row-adding lambda on the same handler, so it runs once every
			// network row is in the list.
			handler.post(new DiscoveryFinishedRunnable(this, 1));
		}
	}
}
