/*
 * Shows one large print button with header and footer texts and a button colour taken from the
 * shared UserSession, plus menu entries for exit and the two settings screens. onStart loads
 * preferences, reuses or creates the session's ReceiptPrinter, and copies the printer and ticket
 * settings into fields. onResume attaches the click listener to the button and creates a
 * BitmapCounter. connectPrinter maps the stored interface type to the printer library's connect
 * mode, and showError turns a library status into an alert built from PrinterStatus's messages.
 * Any exception while reading the settings calls finish().
 */
package com.norvazo.app.pnumticket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvazo.app.assist.AlertView;
import com.norvazo.app.assist.BitmapCounter;
import com.norvazo.app.assist.ProgressBarDialog;
import com.norvazo.app.assist.UserSession;

import androidx.appcompat.app.AppCompatActivity;

import printer.ReceiptPrinter;

import java.util.Date;

public class PrintNumTicketActivity extends AppCompatActivity {

	/*  *****************************************************************
	 *      Attributes
	 *  *****************************************************************  */

	/*
	 *      Constants
	 */

	static final String cn = new Object() {}.getClass().getEnclosingClass().getName();

	public static final int DEFAULT_VALUE = 0;

	/*
	 *      Variables
	 */

	public PrintNumTicketActivity activityContext;

	/**
	 * Set to "01" in onCreate and passed to loadPreferencesAll in onStart; MainActivity uses the
	 * same id.
	 */
	public String	preferenceId;


	/*
	 *      Resources
	 */
	public Menu	optionsMenu;

	// Printer command
	public ReceiptPrinter		escPosPrinter		= null;
	public String					paperType;
	public String					characterSet;
	public String					interfaceType;
	public String					portAddress;

	// ESCPOS commands
	public String	headerText;
	public String	buttonText;
	public String	footerText;
	public int		buttonColor;
	public String	printHeaderText;
	public String 	printCaptionText;
	public String	printFooterText;
	public int		digitNumber;
	public boolean upsideDown;
	public int 	copyNumber;

	public boolean keepConnection;

	public boolean	drawerBuzzer1;

	public boolean	drawerBuzzer2;

	public boolean	logoImage1;

	public int		connectResult;
	public int		printResult;

	// Buttons
	public Button[]		buttons;
	/**
	 * Filled in onStart by parsing the session's stored counter text.
	 */
	public int				ticketCounter = 0;

	// ProgressBarDialog
	public ProgressBarDialog progressBarDialog;

	/**
	 * volatile so a value written by one thread is seen by the others that read this field.
	 */
	public volatile Thread printThread;

	public BitmapCounter bitmapCounter;

	/*  *****************************************************************
	 *      Lifecycle(Android OS) Overrides
	 *  *****************************************************************  */

	/*
	 *      1. Foreground lifetime
	 */

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  // super class caller

		/*  ***********************
		 *      Common definition
		 *  ***********************  */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_print_numticket);
		setTitle("");

		// onStart uses this reference for preferences and the printer context, so it must be set
		// before then.
		this.activityContext = this;		// used for the sub classes

		// Preference id
		preferenceId        = "01";

	}

	@Override public final void onStart()
	{
		super.onStart();

		/*  **********************
		 *      Get preferences
		 *  **********************  */
		// Overwrite preferences
		final boolean overwrite = false;

		// Load preferences
		UserSession.getInstance().loadPreferencesAll(activityContext, preferenceId, overwrite);

		/*  **************************
		 *      Printer class create
		 *  **************************  */
		// Printer Class create
		UserSession userSession = UserSession.getInstance();
		try {
			// The printer is kept in the session, so screens that read it from there share one
			// instance; a new one is made and stored only when none exists yet.
			escPosPrinter = userSession.getESCPOSPrinter();
			if (escPosPrinter == null) {
				escPosPrinter = new ReceiptPrinter();	// App
				// The context is set before the instance is stored, so later readers get a printer
				// that already has one.
				escPosPrinter.setContext(activityContext);
				userSession.setESCPOSPrinter(escPosPrinter);
			}

			/*  *****************************
			 *      Get printer profile data
			 *  *****************************  */
			// Type [Receipt(escpos) / Label(EZPL)]
			paperType = userSession.getPaperType();

			// Character code
			characterSet = userSession.getCharacterSet();

			// USB / Bluetooth / Wi-Fi
			interfaceType = userSession.getInterfaceType();

			// MAC address / IP address
			portAddress = userSession.getPortAddress();

			// Current ticket counter
			ticketCounter = Integer.parseInt(userSession.getTicketCounter());

			headerText = userSession.getDisplayHeaderText();

			buttonText = userSession.getDisplayButtonText();

			footerText = userSession.getDisplayFooterText();

			// The colour is stored as text; a non-numeric value throws NumberFormatException,
			// which the catch below turns into finish().
			buttonColor = Integer.parseInt(userSession.getDisplayButtonColor());

			printHeaderText = userSession.getPrintHeaderText();

			printCaptionText = userSession.getPrintCaptionText();

			printFooterText = userSession.getPrintFooterText();

			// The stored value is an offset of 2; for example, a stored "3" gives digitNumber 5.
			digitNumber = 2 + Integer.parseInt(userSession.getPrintDigitNumber());

			// The flags are stored as strings and match only the exact text "true"; "TRUE" or "1"
			// give false.
			upsideDown = userSession.getPrintUpsideDown().equals(Boolean.toString(true));

			copyNumber = Integer.parseInt(userSession.getPrintCopyNumber());

			// Alive connection
			keepConnection = userSession.isKeepConnection();

			// Drawer buzzer1
			drawerBuzzer1 = userSession.getPrintDrawerBuzzer1().equals(Boolean.toString(true));

			// Drawer buzzer2
			drawerBuzzer2 = userSession.getPrintDrawerBuzzer2().equals(Boolean.toString(true));

			// Print logo image1
			logoImage1 = userSession.getPrintLogoImage1().equals(Boolean.toString(true));

		}catch (Exception ex){
			// finish() only schedules the close, so the label setup below still runs in this call
			// with whatever fields were set before the failure.
			finish();
		}

		/*
		 *      Activity Label set
		 */

		// [Page1]  Header
		TextView pageHeader     = (TextView) findViewById( R.id.demo_print_seiriken_header_textView);
		pageHeader.setText( headerText );
		pageHeader.setTypeface(Typeface.SERIF, Typeface.BOLD);

		// [Page2]  Footer
		TextView  buttonDescription = (TextView) findViewById( R.id.demo_print_seiriken_footer_textView);
		buttonDescription.setText( footerText );
		buttonDescription.setTypeface(Typeface.SERIF, Typeface.NORMAL);

		// Print button
		buttons = new Button[1];
		// The array holds one button, and onResume loops over it to attach listeners.
		buttons[0] = (Button) findViewById(R.id.demo_print_seiriken_1_button);
		buttons[0].setText( buttonText );
		buttons[0].setTypeface(Typeface.SERIF, Typeface.BOLD);
		// Colour code 1 picks design2 and 2 picks design3; any other value, including 0, falls
		// back to design1.
		switch(buttonColor)
		{
			case 1:
				buttons[0].setBackgroundResource(R.drawable.button_design2);

				break;
			case 2:
				buttons[0].setBackgroundResource(R.drawable.button_design3);
				break;
			default:
				buttons[0].setBackgroundResource(R.drawable.button_design1);
				break;
		}

	}

	/*
	 *      2. Visible lifetime
	 */

	@Override public final void onResume()
	{
		super.onResume();

		/*  ********************
		 *      Print buttons
		 *  ********************  */

		for ( int i = 0; i < buttons.length; i++ )
		{
			// setOnClickListener replaces the previous listener, so resuming again does not stack
			// handlers.
			buttons[i].setOnClickListener(new PrinterButtonClickListener(this, 2));
		}

		// A new BitmapCounter is created on every resume and replaces the one made before.
		bitmapCounter = new BitmapCounter(activityContext);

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
		super.onDestroy();

	}

	/*
	 *      onXxxxx( Basic operations )
	 */

	@Override public final void onRestart()
	{
		super.onRestart();

	}

	/*
	 *      onXxxxx( Menu Control )
	 */

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Kept so dispatchKeyEvent can open the overflow entry when the hardware Menu key is
		// pressed.
		optionsMenu = menu;

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_print_numticket_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NonConstantResourceId") @Override public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent newIntent;

		switch (item.getItemId())
		{
			case R.id.action_exit:
				DialogButtonListener dialogButtonListener;
				// Code 1 tells DialogButtonListener which action to run on OK; the null cancel
				// listener just lets the button dismiss the dialog.
				dialogButtonListener = new DialogButtonListener(this, 1);
				AlertDialog.Builder alertExit = new AlertDialog.Builder(this);
				alertExit.setIcon(R.drawable.ic_launcher);
				alertExit.setTitle(getString(R.string.app_name));
				alertExit.setMessage(getString(R.string.question_exit));
				alertExit.setPositiveButton(getString(android.R.string.ok), dialogButtonListener);
				alertExit.setNegativeButton(getString(android.R.string.cancel), null);
				alertExit.show();
				return true;

			case R.id.action_settings_printer:

				// Printer settings
				newIntent = new Intent(activityContext, SettingsPrinterActivity.class);

				// Extra parameter key
				final String  _KEY_1STEXECUTE_ = "1STEXECUTE";
				// Same key and empty value that MainActivity sends when it opens these settings
				// screens.
				newIntent.putExtra(_KEY_1STEXECUTE_, "");

				startActivity(newIntent);
				return true;

			case R.id.action_settings_ticket:
				// Ticket settings
				newIntent = new Intent(activityContext, SettingsTicketActivity.class);

				// Extra parameter key
				final String  _KEY_1STEXECUTE1_ = "1STEXECUTE";
				newIntent.putExtra(_KEY_1STEXECUTE1_, "");

				startActivity(newIntent);
				return true;
		}

		// Ids not handled above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 *      onXxxxx( KeyEvent )
	 */

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action      = event.getAction();
		int keyCode     = event.getKeyCode();

		// Only the release of the Menu key is taken over and is consumed even when no menu exists
		// yet; the press event still goes to super.
		if (action == KeyEvent.ACTION_UP)
		{
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				if(optionsMenu != null)
					optionsMenu.performIdentifierAction(R.id.overflow_options, 0);
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Unlike MainActivity, Back closes this screen at once with no confirmation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key event

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			finish();

			return true;				// not in use default event
		}

		return false;					// in use default event
	}

	/*  *****************************************************************
	 *      Assistance methods
	 *  *****************************************************************  */

	/**
	 * Show escpos print error on alert.
	 *
	 * @param printStatus : error status
	 */
	public final void showError( final int printStatus )
	{
		// String concatenation
		String alertMessage1;
		String alertMessage2;
		String alertMessage3 ;

		// Create printStatus message
		alertMessage1 = "Error code : " + printStatus;
		// Example: status 1002 gives title "Error code : 1002", then entry 2 of the 1000-range
		// message array, then "Wi-Fi : [ address ]"; for USB the line ends after "USB : " with no
		// address.
		alertMessage2 = PrinterStatus.getLibraryReturnMessage( printStatus, activityContext ) + "\n\n";
		alertMessage3 = alertMessage2 + interfaceType + " : ";
		switch (interfaceType)
		{
			case "USB" :
				break;

			default :
				alertMessage3 = alertMessage3 + "[ " + portAddress + " ]";
				break;
		}

		AlertView.show(activityContext, alertMessage1, alertMessage3 );

	}

	/**
	 * Connect printer.
	 *
	 * @param interfaceType : USB / Bluetooth / Wi-Fi / None
	 * @param portAddress : MAC address / IP address
	 * @return connection result code
	 */
	public final int connectPrinter(String interfaceType, String portAddress)
	{
		int printerStatus;

		// Mode numbers passed to the library: plain "Bluetooth" uses 2 like the insecure variant,
		// Secure uses 1, Wi-Fi uses 0, and every other string, USB included, falls to mode 3 with
		// no address.
		switch (interfaceType)
		{
			case "Bluetooth":	// Use SPP
			case "Bluetooth (Insecure)":
				printerStatus = escPosPrinter.connect(2, portAddress);					// 2 : Bluetooth Insecure
				break;
			case "Bluetooth (Secure)":
				printerStatus = escPosPrinter.connect(1, portAddress);					// 1 : Bluetooth Secure
				break;
			case "Wi-Fi":
				printerStatus = escPosPrinter.connect(0, portAddress);					// 0 : Wifi
				break;
			default :
				// USB: set the context again before connecting
				escPosPrinter.setContext(activityContext);
				printerStatus = escPosPrinter.connect(3, null);		// 3 : USB
				break;
		}

		return printerStatus;
	}

	/**
	 * Empty or null input is returned unchanged. split drops trailing empty strings, so "a\nb\n"
	 * becomes [a, b]. Inserting each line at the front then gives "b\na\n", and any non-empty
	 * result ends with a newline.
	 */
	public static String reverseLines(
		String __TEXT
	) {
		if (TextUtils.isEmpty(__TEXT)) return __TEXT;
		String[] lines = __TEXT.split("\n"); // Based on "\n"
		final int total = lines.length;
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < total; index++) {
			sb.insert(0, lines[index] + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the date in the medium date format for the activity's locale, two spaces, then the
	 * time in the JVM default locale's time format.
	 */
	public String getDayTime()
	{
		Date date = new Date();
		return DateFormat.getMediumDateFormat(activityContext).format(date) + "  "
				+ java.text.DateFormat.getTimeInstance().format(date);
	}

}
