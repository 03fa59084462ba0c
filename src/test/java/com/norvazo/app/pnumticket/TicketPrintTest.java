/*
 * Prints numbered tickets from PrintNumTicketActivity to a StandInPrinter listening on the local
 * raw port, then checks the bytes it received, the stored counter and the dialogs shown. print()
 * saves the Wi-Fi address, taps the first ticket button, waits for the print thread and idles the
 * main looper; received() then waits until the byte stream stops growing. rasters() splits GS v 0
 * images from the other bytes, so image shapes and command bytes are checked apart, and count()
 * finds command sequences in what remains.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norvazo.app.assist.BitmapCounter;
import com.norvazo.app.assist.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import printer.ReceiptPrinter;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class TicketPrintTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the tests that listen, and closed after each test so the port is free for the
	 * next.
	 */
	private StandInPrinter printer;

	@Before
	public void setUp()
	{
		// UserSession is reached through getInstance, so a printer set by an earlier test, such as
		// one with a shortened timeout, is cleared before each test.
		UserSession.getInstance().setESCPOSPrinter(null);
	}

	@After
	public void tearDown() throws Exception
	{
		if (printer != null) printer.close();
	}

	private PrintNumTicketActivity print(String address) throws InterruptedException
	{
		Settings.saveWiFiPort(context, "01", address);
		PrintNumTicketActivity activity = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();
		activity.buttons[0].performClick();
		// Back leaves the progress dialog over the buttons while the ticket prints
		activity.progressBarDialog.onBackPressed();
		assertTrue(activity.progressBarDialog.isShowing());
		// Joining the print thread and then idling the looper runs what the thread posted, such as
		// dismissing the dialog or showing an error, before the asserts.
		activity.printThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private byte[] received() throws InterruptedException
	{
		byte[] last;
		// Polls every 200 ms until two reads have the same length, so bytes still in transit after
		// the print thread ends are counted; it always sleeps at least once.
		byte[] now = printer.received();
		do
		{
			last = now;
			Thread.sleep(200);
			now = printer.received();
		}
		while (now.length != last.length);
		return now;
	}

	/** Cuts the GS v 0 raster images out of the stream: each is {bytes per row, rows, data}; rest gets the other bytes. */
	private static List<Object[]> rasters(byte[] stream, ByteArrayOutputStream rest)
	{
		List<Object[]> images = new ArrayList<>();
		for (int i = 0; i < stream.length; i++)
		{
			if (i + 8 <= stream.length && stream[i] == 0x1D && stream[i + 1] == 'v' && stream[i + 2] == '0')
			{
				// Width and rows are little-endian 16-bit values, so bytes 0x30 0x00 give 48 bytes
				// per row; byte i+3 is not read.
				int width = (stream[i + 4] & 0xFF) + 256 * (stream[i + 5] & 0xFF);
				int rows = (stream[i + 6] & 0xFF) + 256 * (stream[i + 7] & 0xFF);
				byte[] data = new byte[width * rows];
				System.arraycopy(stream, i + 8, data, 0, data.length);
				images.add(new Object[]{width, rows, data});
				// Together with the loop's own increment, this skips the 8-byte header and the
				// data: a header at 10 with 48 by 2 data bytes resumes at 114.
				i += 7 + data.length;
			}
			else rest.write(stream[i]);
		}
		return images;
	}

	/** The raster has the bitmap's bytes per row and rows (the default graphics mode draws no pixels to compare). */
	private static void assertShape(Bitmap bitmap, Object[] raster)
	{
		// Bytes per row round the bitmap width up to whole bytes, so a width of 100 pixels needs
		// 13.
		assertEquals((bitmap.getWidth() + 7) / 8, (int) (Integer) raster[0]);
		assertEquals(bitmap.getHeight(), (int) (Integer) raster[1]);
	}

	private static int count(byte[] data, byte... command)
	{
		int n = 0;
		// Counts every offset where the sequence starts, overlapping ones included; it is run on
		// the bytes outside images, so image data cannot add false matches.
		for (int i = 0; i + command.length <= data.length; i++)
		{
			boolean match = true;
			for (int j = 0; j < command.length && match; j++) match = data[i + j] == command[j];
			if (match) n++;
		}
		return n;
	}

	@Test
	public void printsATicketAgainstTheStandIn() throws Exception
	{
		printer = new StandInPrinter().listen(StandInPrinter.RAW_PORT);
		// The counter stored as 41 is the number printed; the screen then stores and shows 42.
		Settings.saveTicketCounter(context, "01", "41");
		Settings.saveTicketPrintDigitNumber(context, "01", "2");
		PrintNumTicketActivity activity = print("127.0.0.1");

		assertFalse(activity.progressBarDialog.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("42", Settings.loadTicketCounter(context, "01", false));
		assertEquals("42", UserSession.getInstance().getTicketCounter());
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		List<Object[]> images = rasters(received(), rest);
		assertEquals(1, images.size());
		// The expected image is drawn for 41 with 4 as the second argument when the digit setting
		// is 2; the copy test, which has no digit setting, uses 3.
		assertShape(new BitmapCounter(activity).getBitmapCounter(41, 4, 20), images.get(0));
		// Without the upside-down setting this sequence is expected to be absent; the next test
		// expects it when upside-down printing is on.
		assertEquals(0, count(rest.toByteArray(), (byte) 0x1B, (byte) '{', (byte) '1'));
		// The printer is expected to hold no session once the print ends.
		assertNull(activity.escPosPrinter.session);
	}

	@Test
	public void copyPrintUpsideDownOnLabelPaperGivesTwoTurnedTicketsAndWrapsTheCounter() throws Exception
	{
		printer = new StandInPrinter().listen(StandInPrinter.RAW_PORT);
		// 999999 is the number printed, and the counter then wraps to 0.
		Settings.saveTicketCounter(context, "01", "999999");
		Settings.saveTicketPrintCopyNumber(context, "01", "2");
		Settings.saveTicketPrintUpsideDownBool(context, "01", "true");
		Settings.savePaperType(context, "01", Settings.PRE_PAPER_TYPE_BLKLBL);
		PrintNumTicketActivity activity = print("127.0.0.1");

		assertEquals("0", Settings.loadTicketCounter(context, "01", false));
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		List<Object[]> images = rasters(received(), rest);
		assertEquals(2, images.size());
		Bitmap number = new BitmapCounter(activity).getBitmapCounter(999999, 3, 20);
		assertShape(number, images.get(0));
		assertShape(number, images.get(1));
		// With label paper and two copies, this sequence is expected exactly twice.
		assertEquals(2, count(rest.toByteArray(), (byte) 0x1D, (byte) 0x0C));
		assertTrue(count(rest.toByteArray(), (byte) 0x1B, (byte) '{', (byte) '1') > 0);
	}

	@Test
	public void printWithNothingListeningShowsTheErrorAndKeepsTheCounter() throws Exception
	{
		ReceiptPrinter quick = new ReceiptPrinter();
		// The print screen is expected to use this session printer, so its one-second timeout
		// bounds the failed connect to 127.0.0.2.
		quick.defaultTimeout = 1000;
		UserSession.getInstance().setESCPOSPrinter(quick);
		Settings.saveTicketCounter(context, "01", "7");
		PrintNumTicketActivity activity = print("127.0.0.2");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error code : 1003", shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getResources().getStringArray(R.array.library_return_message_1000)[3] + "\n\nWi-Fi : [ 127.0.0.2 ]",
				shadowOf(dialog).getMessage().toString());
		// A failed print leaves the stored counter at 7.
		assertEquals("7", Settings.loadTicketCounter(context, "01", false));
	}

	@Test
	public void theScreenShowsTheTicketSettingsAndItsMenu()
	{
		Settings.saveTicketDisplayHeaderText(context, "01", "Head");
		Settings.saveTicketDisplayFooterText(context, "01", "Foot");
		Settings.saveTicketDisplayButtonText(context, "01", "Press");
		// Button color setting 1 is expected to give button_design2; TicketSettingsTest expects
		// spinner position 2 to give button_design3.
		Settings.saveTicketDisplayButtonColor(context, "01", "1");
		PrintNumTicketActivity activity = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();

		assertEquals("Head", ((TextView) activity.findViewById(R.id.demo_print_seiriken_header_textView)).getText().toString());
		assertEquals("Foot", ((TextView) activity.findViewById(R.id.demo_print_seiriken_footer_textView)).getText().toString());
		assertEquals("Press", activity.buttons[0].getText().toString());
		assertEquals(R.drawable.button_design2, shadowOf(activity.buttons[0].getBackground()).getCreatedFromResId());

		View decor = activity.getWindow().getDecorView();
		// The menu key is sent as down and then up, and activity.optionsMenu is read only after
		// that.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = activity.optionsMenu;
		assertTrue(menu.findItem(R.id.overflow_options).getSubMenu().hasVisibleItems());
		assertNotNull(menu.findItem(R.id.action_settings_printer));
		assertNotNull(menu.findItem(R.id.action_settings_ticket));
		assertNotNull(menu.findItem(R.id.action_exit));
		// getNextStartedActivity removes the intent it returns, so each assert sees only the
		// activity started by the click just before it.
		shadowOf(activity).clickMenuItem(R.id.action_settings_printer);
		assertEquals(SettingsPrinterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_settings_ticket);
		assertEquals(SettingsTicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.question_exit), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		PrintNumTicketActivity other = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();
		// Only a back key down is sent, so the screen is expected to finish on key down, whereas
		// the framework's default back handling waits for the key up.
		other.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
