/*
 * Calls PrinterStatus.printerCheck on a bare Activity and reads the newest alert dialog, expecting
 * false and a message that names the failure, both for no printer and for a ReceiptPrinter that
 * was never connected.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import printer.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest
{
	private static String shownMessage()
	{
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void printerCheckShowsTheResultForThePrinterGiven()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		assertFalse(PrinterStatus.printerCheck(null, activity));
		assertEquals("\nESCPOSPrinter() : Instance is not created", shownMessage());

		// A ReceiptPrinter created here and never connected fails the check with code 1002.
		assertFalse(PrinterStatus.printerCheck(new ReceiptPrinter(), activity));
		assertEquals("\nprinterCheck() Error : 1002", shownMessage());
	}
}
