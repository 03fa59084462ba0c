/*
 * Turns printer library results into text. printerCheck asks a ReceiptPrinter for its connection
 * and status, shows the result in an alert when a context is given, and returns true only when the
 * connection check is 0 and the status is 0. getLibraryReturnMessage picks one of four string
 * arrays by the error code's range and indexes into it.
 */
package com.norvazo.app.pnumticket;

import android.app.AlertDialog;
import android.content.Context;

import printer.ReceiptPrinter;

/**
 * A class that represents the Printer status.
 *
 */
public class PrinterStatus
{

	/*  *****************************************************************
	 *      Function emulation
	 *  *****************************************************************  */

	/**
	 * Print printer status code
	 *
	 * @param escpos printer instance
	 * @param activityContext current activity context
	 * @return success/fail
	 */
	public static boolean printerCheck(ReceiptPrinter escpos, final Context activityContext )
	{
		boolean result = false;

		// Message
		String printMessage = "";

		if(escpos == null)
			printMessage = "\nESCPOSPrinter() : Instance is not created";

		else
		{
			int status = escpos.checkConnection();
			if( status == 0 )
			{
				// status()
				int flag1 = escpos.getStatus();
				switch( flag1 )
				{
					case 0 :
						result = true;
						printMessage = "\nprinterCheck() : Success\n\nstatus() : \n\t * Normal ( No Error )";
						break;

					default :

						printMessage = "\nprinterCheck() : Success\n\nstatus() : ";
						// Example: status 0x30 lists both Cover Open and Paper Empty; a nonzero
						// status with none of the 0x10, 0x20 or 0x80 bits set shows the heading
						// with no items.
						if( (flag1 & 0x10) > 0 )				// True == 16
							printMessage += "\n\t * Cover Open";
						if( (flag1 & 0x20) > 0 )	// True == 32
							printMessage += "\n\t * Paper Empty";
						if( (flag1 & 0x80) > 0 )	// True == 128
							printMessage += "\n\t * Printer Offline";
						break;
				}

			} else
				printMessage = "\nprinterCheck() Error : " + status;

		}

		// Each branch above puts text in printMessage, so the dialog appears whenever a context is
		// passed.
		if( !printMessage.equals( "" ) && ( activityContext != null) ) {
			// Show message
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
			alertDialogBuilder.setTitle("printerCheck() & staus() result");
			alertDialogBuilder.setMessage(printMessage);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, null);

			// Show dialog
			alertDialogBuilder.show();
		}

		return result;

    }

	/**
	 * Codes below 1000 index the 0000 array directly. 1000 to 1099, 1100 to 1199 and 1200 to 1299
	 * subtract the base of their range, so 1105 reads entry 5 of the 1100 array. An index past the
	 * array's end, or a code of 1300 or more, yields "UNKNOWN".
	 */
	public static String getLibraryReturnMessage(
		int errorCode,
		Context context
	) {
		final int category = 1000;
		String[] messages;
		if (errorCode < category) {
			messages =
				context
					.getResources()
					.getStringArray(R.array.library_return_message_0000);
			if (errorCode < messages.length) {
				return messages[errorCode];
			}
		} else if (errorCode < 1100) {
			messages =
				context
					.getResources()
					.getStringArray(R.array.library_return_message_1000);
			int index = errorCode - category;
			if (index < messages.length) {
				return messages[index];
			}
		} else if (errorCode < 1200) {
			messages =
				context
					.getResources()
					.getStringArray(R.array.library_return_message_1100);
			int index = errorCode - 1100;
			if (index < messages.length) {
				return messages[index];
			}
		} else if (errorCode < 1300) {
			messages =
				context
					.getResources()
					.getStringArray(R.array.library_return_message_1200);
			int index = errorCode - 1200;
			if (index < messages.length) {
				return messages[index];
			}
		}
		return "UNKNOWN";
	}


}
