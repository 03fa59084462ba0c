package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.norvazo.app.assist.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import comm.link.BluetoothLink;
import standin.StandInPrinter;
import util.UsbPermissionReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothUsbPrintTest.UsbPrinterConnection.class)
public class BluetoothUsbPrintTest
{
	private static final String MAC = "00:01:90:AA:BB:CC";

	/**
	 * Robolectric's USB connection starts a new pipe at every claimInterface (UsbLink claims before each transfer) and
	 * sends IN transfers down it too: here each connection keeps one pipe to the stand-in printer, which sends nothing back.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class UsbPrinterConnection extends ShadowUsbDeviceConnection
	{
		/**
		 * Static because Robolectric builds the shadow itself. setUp sets a fresh one before any
		 * connection claims an interface.
		 */
		static StandInPrinter standIn;
		private final PipedInputStream atPrinter = new PipedInputStream(8192);
		private PipedOutputStream toPrinter;

		@Override
		public InputStream getOutgoingDataStream()
		{
			return atPrinter;
		}

		@Implementation
		protected boolean claimInterface(UsbInterface intf, boolean force)
		{
			try
			{
				if (toPrinter == null)
				{
					toPrinter = new PipedOutputStream(atPrinter);
					standIn.attach(getOutgoingDataStream());
				}
				return true;
			}
			catch (IOException e)
			{
				// If the pipe cannot be connected, the claim reports failure to the link.
				return false;
			}
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
		{
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) return -1;
			try
			{
				toPrinter.write(buffer, 0, length);
				toPrinter.flush();
				return length;
			}
			catch (IOException e)
			{
				return -1;
			}
		}

		@Implementation
		protected boolean releaseInterface(UsbInterface intf)
		{
			try
			{
				toPrinter.close();
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

	@Before
	public void setUp()
	{
		// Clearing the session's printer keeps a connection from an earlier test from being
		// reused.
		UserSession.getInstance().setESCPOSPrinter(null);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		UsbPrinterConnection.standIn = new StandInPrinter();
	}

	// Robolectric hands out one RFCOMM socket for every secure connect in a test: the one the app will use
	private static BluetoothSocket bluetoothSocket() throws IOException
	{
		return ShadowBluetoothDevice.newInstance(MAC).createRfcommSocketToServiceRecord(BluetoothLink.sppUuid);
	}

	private UsbDevice attachUsbPrinter(boolean permitted)
	{
		// A printer-class interface with two bulk endpoints of 64 bytes: 0x81 has the direction
		// bit set (IN) and 0x02 is OUT.
		UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		printerInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
		configuration.setInterfaces(new Parcelable[] { printerInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "Printer", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// permitted decides whether the manager already reports permission; false sends the app
		// down the request path.
		shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
		return device;
	}

	/**
	 * Idles the main looper while the worker runs, because the worker posts to it. The 20 ms join
	 * keeps the loop from spinning, and the last idle runs anything posted just before the worker
	 * ended.
	 */
	private static void runUntilDone(Thread worker) throws InterruptedException
	{
		while (worker.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SettingsPrinterActivity check(String interfaceType, String address) throws InterruptedException
	{
		// Interface types are saved for printer "01", the slot the activities read.
		Settings.saveInterfaceType(app, "01", interfaceType);
		SettingsPrinterActivity activity = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		activity.addressEditText.setText(address);
		activity.checkButton.performClick();
		runUntilDone(activity.connectThread);
		return activity;
	}

	private static void assertDialog(String title, String messageEnd)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(messageEnd));
	}

	private byte[] print(String interfaceType, String address, StandInPrinter printer) throws InterruptedException
	{
		Settings.saveInterfaceType(app, "01", interfaceType);
		Settings.savePortAddress(app, "01", interfaceType, address);
		PrintNumTicketActivity activity = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();
		int counter = activity.ticketCounter;
		activity.buttons[0].performClick();
		runUntilDone(activity.printThread);
		// The counter goes up by one only when a ticket was printed.
		assertEquals(counter + 1, activity.ticketCounter);
		int length;
		do
		{
			length = printer.received().length;
			Thread.sleep(200);
		}
		while (length != printer.received().length);
		return printer.received();
	}

	@Test
	public void connectionCheckOverBluetoothAndUsb() throws Exception
	{
		new StandInPrinter().attach(shadowOf(bluetoothSocket()).getOutputStreamSink());
		check("Bluetooth (Secure)", MAC);
		assertDialog("Information", "Bluetooth (Secure) : [ " + MAC + " ]");
		// A successful check stores the address as the Bluetooth port.
		assertEquals(MAC, Settings.loadBluetoothPort(app, "01", false));

		attachUsbPrinter(true);
		check("USB", "");
		assertDialog("Information", "\nUSB : ");
	}

	@Test
	public void ticketOverBluetoothAndUsbCarriesTheWifiBytes() throws Exception
	{
		byte[] wifi;
		try (StandInPrinter printer = new StandInPrinter().listen(StandInPrinter.RAW_PORT))
		{
			wifi = print("Wi-Fi", "127.0.0.1", printer);
		}
		attachUsbPrinter(true);
		byte[] usb = print("USB", "", UsbPrinterConnection.standIn);
		byte[] bluetooth = print("Bluetooth (Secure)", MAC, new StandInPrinter().attach(shadowOf(bluetoothSocket()).getOutputStreamSink()));

		assertTrue(wifi.length > 0);
		// Byte-for-byte equality shows each link carries the same ticket the Wi-Fi run produced.
		assertArrayEquals(wifi, bluetooth);
		assertArrayEquals(wifi, usb);
	}

	@Test
	public void usbPermissionIsAskedAndAwaited() throws Exception
	{
		UsbDevice device = attachUsbPrinter(false);
		Settings.saveInterfaceType(app, "01", "USB");
		SettingsPrinterActivity activity = Robolectric.buildActivity(SettingsPrinterActivity.class).setup().get();
		activity.checkButton.performClick();
		ShadowApplication shadowApp = shadowOf(app);
		while (activity.connectThread.isAlive() && !hasPermissionReceiver(shadowApp)) Thread.sleep(10);

		usbManager.grantPermission(device);
		// The broadcast wakes the registered receiver, which unregisters itself.
		app.sendBroadcast(new Intent("com.norvazo.port.android.USB_PERMISSION"));
		runUntilDone(activity.connectThread);

		assertDialog("Information", "\nUSB : ");
		// No permission receiver may be left registered after the check.
		assertFalse(hasPermissionReceiver(shadowApp));
	}

	private static boolean hasPermissionReceiver(ShadowApplication shadowApp)
	{
		for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers())
		{
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			if (receiver instanceof UsbPermissionReceiver) return true;
		}
		return false;
	}

	@Test
	public void noUsbPrinterOrAnUnknownMacShowsTheErrorDialog() throws Exception
	{
		// No USB device is attached, so the check fails with code 1003.
		check("USB", "");
		assertDialog("Error code : 1003", "\n\nUSB : ");

		BluetoothSocket socket = bluetoothSocket();
		shadowOf(socket).setConnectException(new IOException("no device answers at this address"));
		socket.close();
		check("Bluetooth (Secure)", "00:01:90:00:00:00");
		assertDialog("Error code : 1003", "\n\nBluetooth (Secure) : [ 00:01:90:00:00:00 ]");
		// A failed check saves no Bluetooth port.
		assertEquals("", Settings.loadBluetoothPort(app, "01", false));
	}
}
