/*
 * Unit tests for barcode command building and spec parsing. They check the command's closing bytes
 * for three symbologies and that the same barcode gives the same dot width twice. Empty data and
 * unlisted symbology numbers must fail with a PrinterException whose module is 106.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import errors.PrinterException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BarcodeTest
{
	// The command ends with GS k, the function byte, the data length and the data
	private static void assertEndsWith(byte[] command, int function, String data)
	{
		// Takes the last data length + 4 bytes; for "1234" that is the final 8 bytes of the
		// command.
		byte[] end = Arrays.copyOfRange(command, command.length - data.length() - 4, command.length);
		byte[] expected = new byte[data.length() + 4];
		expected[0] = 29;
		expected[1] = 107;
		expected[2] = (byte) function;
		// The length is one unsigned byte, so this helper fits data up to 255 characters.
		expected[3] = (byte) data.length();
		System.arraycopy(data.getBytes(), 0, expected, 4, data.length());
		assertArrayEquals(expected, end);
	}

	private static void assertRejected(ThrowingRunnable build)
	{
		// assertThrows fails if nothing is thrown, then the module field of the caught exception
		// is checked.
		assertEquals(106, assertThrows(PrinterException.class, build).module);
	}

	@Test
	public void itfCodabarAndCode39AreBuilt() throws PrinterException
	{
		BarcodeCommandBuilder builder = new BarcodeCommandBuilder(null, false);

		// Symbologies 106, 107 and 108 map to function bytes 70, 71 and 69.
		assertEndsWith(builder.buildBarcodeCommand("1234", 106, 50, 3, 0, 0), 70, "1234");
		// With width 3 the builder reports 135 dots for these four digits.
		assertEquals(5 * 9 * 3, builder.barcodeDots);
		assertEndsWith(builder.buildBarcodeCommand("A12B", 107, 50, 3, 0, 0), 71, "A12B");
		assertEndsWith(builder.buildBarcodeCommand("CODE 39", 108, 50, 3, 0, 0), 69, "CODE 39");
	}

	@Test
	public void theSameBarcodeTwiceHasTheSameWidth() throws PrinterException
	{
		BarcodeCommandBuilder builder = new BarcodeCommandBuilder(null, false);
		builder.buildBarcodeCommand("ab", 109, 50, 2, 0, 0);
		int first = builder.barcodeDots;
		builder.buildBarcodeCommand("ab", 109, 50, 2, 0, 0);

		// Equal widths show that barcodeDots is recomputed on each build and not added to the last
		// value.
		assertEquals(first, builder.barcodeDots);
	}

	@Test
	public void missingDataAndUnlistedSymbologiesArePrinterErrors()
	{
		assertRejected(() -> new BarcodeCommandBuilder(null, false).buildBarcodeCommand("", 102, 50, 3, 0, 0));
		assertRejected(() -> new BarcodeSpec("", 0, null).parse("s502h1w2a0t-11d1e"));
		assertRejected(() -> new BarcodeSpec("", 0, null).parse("s101h1w2a0t-11d1e"));
	}
}
