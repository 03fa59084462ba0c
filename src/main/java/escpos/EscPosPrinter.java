/*
 * Opens a printer session for an ESC/POS-style receipt printer. The constructor collects charset
 * aliases, applies the requested encoding, fills page geometry and feature flags from a per-model
 * table, and then applies a speed profile. Output methods build command bytes and do one of three
 * things: divert them to printedPages when state is 1, queue them in buffer with an elapsed-time
 * estimate through addElapsed, or write them at once. queryStatus polls the port through
 * readStatusByte, which retries until a status byte repeats, and folds the result into statusBits
 * for getStatusFlags. Failures come back as integer codes: 1101 for a rejected argument or
 * disabled command, 1104 for a failed status read.
 */
package escpos;

import app.printer.PrinterDriver;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

import errors.PrinterException;
import port.ChannelTimeoutException;
import port.PortConnection;
import app.printer.BarcodeConfig;
import app.printer.ByteBuilder;

public final class EscPosPrinter extends PrinterSessionBase {
	/**
	 * Shared by every instance; the JDK map is keyed by canonical charset name, so the constructor
	 * loop visits charsets in name order.
	 */
	public static final SortedMap charsets = Charset.availableCharsets();
	/** Lower-case aliases of the character set mapped to code page 932. */
	public final ArrayList shiftJisAliases = new ArrayList();
	/** Lower-case aliases of the character set mapped to code page 65001. */
	public final ArrayList utf8Aliases = new ArrayList();
	/**
	 * Sum of the error bits computed by queryStatus; it keeps its last value when a query fails.
	 */
	public int statusBits = 0;
	/**
	 * Set per model in the constructor; initialize appends prefixBytes only when this is above
	 * zero.
	 */
	public int variant;
	public final byte[] prefixBytes = {};
	/**
	 * When false, checkStatus returns 1101 without sending anything.
	 */
	public boolean commandsEnabled = true;
	/**
	 * Controls whether writeData2 counts ESC 0x1E sequences toward elapsed time; only model 3001
	 * and the 3011/3021 group clear it.
	 */
	public boolean supportsEsc30 = true;

	public EscPosPrinter(String encoding, PrinterConfig printerConfig) {
		variant = 0;
		// These flags ensure only the first charset whose lower-cased name matches feeds each
		// alias list.
		boolean shiftJisFound = false;
		boolean utf8Found = false;
		// システムがサポートする文字セットのうち、対象となるものをリストアップする。
		for (Iterator charsetsIter = charsets.values().iterator(); charsetsIter.hasNext(); ) {
			Charset charset = (Charset)charsetsIter.next();
			if (!shiftJisFound && charset.name().toLowerCase().equals("")) {
				for (Iterator aliasesIter = charset.aliases().iterator(); aliasesIter.hasNext(); ) {
					String alias = ((String)aliasesIter.next()).toLowerCase();
					shiftJisAliases.add(alias);
				}
				shiftJisFound = true;
			} else if (!utf8Found && charset.name().toLowerCase().equals("")) {
				for (Iterator aliasesIter = charset.aliases().iterator(); aliasesIter.hasNext(); ) {
					String alias = ((String)aliasesIter.next()).toLowerCase();
					utf8Aliases.add(alias);
				}
				utf8Found = true;
			}
		}

		// Must follow the loop, because setCharset looks names up in the alias lists filled above.
		setCharset(encoding);

		connection = printerConfig.connection;
		model = printerConfig.model;
		portType = printerConfig.portType;
		unit = 1;
		lineHeight = 0;
		lineSpacing = 0;
		this.printerName = new String(new char[]{});
		printerDriver = new PrinterDriver(22, null);
		config = new BarcodeConfig(printerDriver);

		timeBase = 8000L;
		pageCount = 12;

		// Each model group sets the same fields. The default case matches 3001 except for a 576
		// paper width and leaving supportsEsc30 true.
		switch (model) {
			case 3001:
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				paperWidth = 384;
				paperName = "";
				dataSize = 938;
				rotated = false;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 1;
				commandsEnabled = true;
				supportsEsc30 = false;
				variant = 0;
				break;
			case 3011:
			case 3021:
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				paperWidth = 384;
				paperName = "";
				dataSize = 938;
				rotated = true;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 2;
				commandsEnabled = false;
				supportsEsc30 = false;
				variant = 1;
				break;
			case 3501:
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				paperWidth = 576;
				paperName = "";
				dataSize = 938;
				rotated = false;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 1;
				commandsEnabled = false;
				variant = 0;
				((PortConnection)(connection)).statusEnabled = true;
				break;
			case 3601:
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				paperWidth = 576;
				paperName = "";
				dataSize = 1662;
				rotated = true;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 1;
				commandsEnabled = false;
				variant = 1;
				((PortConnection)(connection)).statusEnabled = true;
				break;
			case 1001:
			case 1002:
			case 1003:
			case 1004:
				firmwareName = "";
				modelName = "";
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				dataSize = 1662;
				paperWidth = 576;
				paperName = "";
				rotated = true;
				halfCutSupported = true;
				pageModeSupported = false;
				lineCount = 2;
				commandsEnabled = true;
				variant = 1;
				break;
			case 2001:
			case 2002:
			case 2003:
			case 2004:
			case 2005:
			case 2006:
			case 2007:
				firmwareName = "";
				modelName = "";
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				dataSize = 1662;
				paperWidth = 576;
				paperName = "";
				rotated = true;
				halfCutSupported = true;
				pageModeSupported = false;
				lineCount = 2;
				commandsEnabled = true;
				variant = 2;
				break;
			case 4001:
			case 4002:
				if (model == 4001) {
					paperWidth = 576;
					paperName = "";
				} else {
					paperWidth = 832;
					paperName = "";
				}
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				dataSize = 1662;
				rotated = false;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 2;
				commandsEnabled = true;
				variant = 0;
				break;
			case 4003:
				firmwareName = "";
				modelName = "";
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				dataSize = 1662;
				paperWidth = 832;
				paperName = "";
				rotated = true;
				halfCutSupported = true;
				pageModeSupported = false;
				lineCount = 2;
				commandsEnabled = true;
				variant = 2;
				break;
			case 6001:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 6101:
			case 6102:
			case 6103:
			case 6104:
			case 6105:
			case 6106:
				if (model == 6001) {
					paperWidth = 432;
					paperName = "";
				} else {
					paperWidth = 576;
					paperName = "";
				}
				firmwareName = "";
				modelName = "";
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				dataSize = 1662;
				rotated = true;
				halfCutSupported = true;
				pageModeSupported = true;
				lineCount = 2;
				commandsEnabled = true;
				variant = 3;
				break;
			default:
				lineHeight = 24;
				lineSpacing = 34;
				fontName = "";
				firmwareName = "";
				modelName = "";
				paperWidth = 576;
				paperName = "";
				dataSize = 938;
				rotated = false;
				halfCutSupported = false;
				pageModeSupported = false;
				lineCount = 1;
				commandsEnabled = true;
				variant = 0;
				break;
		}

		int speedLevel;
		// The speed table is separate from the geometry table; for example, 2006 maps to 400,
		// while 3001 falls to the default of 100.
		switch (model) {
			case 6001:
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 2001:
			case 2002:
				speedLevel = 250;
				break;
			case 2003:
			case 2004:
			case 2005:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 6101:
			case 6102:
			case 6103:
				speedLevel = 300;
				break;
			case 2006:
			case 2007:
			case 6104:
			case 6105:
			case 6106:
				speedLevel = 400;
				break;
			case 4001:
			case 4002:
			case 4003:
				speedLevel = 200;
				break;
			default:
				speedLevel = 100;
				break;
		}
		config.applySpeedProfile(speedLevel);
		autoCut = true;
		bitmapCapable = false;

		capabilities = 2;
		canRotate = false;
		config.startPosition = 203;
		config.endPosition = 203;
		config.verticalScale = 1;
		config.horizontalScale = 1;
		Float fline = Float.valueOf(lineSpacing);
		Math.round(102.0f / fline.floatValue());
		computeOffset(pageCount);
		adjustPosition(paperWidth, lineHeight, lineHeight, lineSpacing);

		ready = false;
	}

	@Override
	public final void resetTimeout() {
		timeout = 0;
	}

	@Override
	public final void close() {
		// A final status query runs only when port status is enabled and the model is not rotated;
		// the disconnect runs in every case.
		if (((PortConnection)(connection)).statusEnabled && !rotated) {
			queryStatus();
		}
		disconnect();
	}

	@Override
	public final void initialize() throws PrinterException {
		byte[] c1;
		Vector v1;
		byte[] c2;
		byte[] c3;
		int i, j, k;
		int nBytes;

		// Chunks are gathered in a Vector and counted in nBytes so one array of the exact total
		// size can be filled afterwards.
		v1 = new Vector();
		switch (printerDriver.family) {
			case 22:
				c1 = new byte[]{};
				break;
			default:
				c1 = new byte[]{};
				break;
		}
		v1.addElement(c1);
		nBytes = c1.length;

		// Only models with variant 1, 2 or 3 get the prefix chunk.
		if (0 < variant && null != prefixBytes) {
			v1.addElement(prefixBytes);
			nBytes += prefixBytes.length;
		}

		// Concatenate all queued chunks into one command.
		c2 = new byte[nBytes];
		k = 0;
		i = 0;
		while (i < v1.size()) {
			c3 = (byte[])v1.elementAt(i);
			j = 0;
			while (j < c3.length) {
				c2[k] = c3[j];
				++j;
				++k;
			}
			++i;
		}

		sendAndWait(c2, false);
		((PortConnection)(connection)).getClass();
	}

	@Override
	public final int checkStatus(int drawer) throws PrinterException {
		int rc = 0;
		// Only drawers 1 and 2 send the command; in buffered mode each counts as one unit of
		// elapsed kind 8.
		if (!commandsEnabled) {
			return 1101;
		}
		switch (drawer) {
			case 1:
			case 2:
				{
					byte[] cmd = {};
					if (buffering) {
						buffer.add(cmd);
						addElapsed(8, 1);
					} else {
						writeData(cmd);
					}
					break;
				}
			default:
				rc = 1101;
				break;
		}
		return rc;
	}

	@Override
	public final int writeData2(byte[] data) throws PrinterException {
		int size;
		int i;
		int x;

		// State 1 captures the data in printedPages instead of sending or buffering it.
		if (1 == state) {
			printedPages.add(data);
		} else if (buffering) {
			buffer.add(data);

			size = data.length;
			// Pairs are examined as (i-1, i), starting at i=1. For 27,112,0,50,100: i=1 matches,
			// 4<5 and m=0, so addElapsed(9,150) is called, then i jumps past the command. The &
			// 0xFF reads the times as unsigned, so a byte of -56 counts as 200.
			for (i = 1; i < size; i++) {
				// ESC p m t1 t2: account for the pulse on and off times.
				if (27 == data[i - 1] && 112 == data[i]) {
					if (i + 3 < size
						&& (0 == data[i + 1] || 1 == data[i + 1] || 48 == data[i + 1] || 49 == data[i + 1])
					) {
						x = (data[i + 2] & 0xFF) + (data[i + 3] & 0xFF);
						addElapsed(9, x);
					}
					i += 4;
				}
				// The i < size test is needed because the jump of four above can move i past the
				// end of data.
				if (supportsEsc30
					&& i < size
					&& 27 == data[i - 1] && 30 == data[i]
				) {
					addElapsed(11, 1);
					i += 1;
				}
			}
		} else {
			writeData(data);
		}

		return 0;
	}

	@Override
	public final int printAndFeed() throws PrinterException {
		ByteBuilder bb = new ByteBuilder();
		// The array has three slots but only two are set, so Java's zero default makes the first
		// chunk 27,74,0.
		byte[] cmd = new byte[3];
		int increment = 1;

		cmd[0] = 27;
		cmd[1] = 74;
		bb.appendChunk(cmd);
		// The driver's own feed command for one increment and lineCount is appended after the ESC
		// J chunk.
		cmd = printerDriver.printAndFeedLines(increment, lineCount);
		bb.appendChunk(cmd);

		if (buffering) {
			buffer.add(bb.toByteArray());
			addElapsed(7, increment);
		} else {
			writeData(bb.toByteArray());
		}
		return 0;
	}

	@Override
	public final int printText(int style, int size, String text) throws PrinterException {
		String rawData;
		int charsWide;
		int linesDistance;

		if (null == text) {
			return 1101;
		}

		// Rejection happens only when style is nonzero and has none of bits 1, 2, 8, 16 or 128.
		// For example, 4 is rejected, while 5 passes because bit 1 is set.
		if (0 != style
			&& 1 != (style & 1)
			&& 2 != (style & 2)
			&& 8 != (style & 8)
			&& 16 != (style & 0x10)
			&& 128 != (style & 0x80)
		) {
			return 1101;
		}

		if (0xFF < size) {
			return 1101;
		}

		// The upper nibble of size is the width factor and the lower nibble the height factor;
		// each must be 0 to 7.
		charsWide = size & 0xF0;
		if (0x70 < charsWide) {
			return 1101;
		}

		linesDistance = size & 0x0F;
		if (0x07 < linesDistance) {
			return 1101;
		}

		rawData = new String("").concat("");
		// When bit 1 is set it takes precedence, and bit 2 is not consulted.
		if (1 == (style & 1)) {
			rawData = rawData.concat("");
		} else {
			rawData = rawData.concat((2 == (style & 2)) ? "" : "");
		}

		if (8 == (style & 8)) {
			rawData = rawData.concat("");
		}
		if (16 == (style & 0x10)) {
			rawData = rawData.concat("");
		}
		if (128 == (style & 0x80)) {
			rawData = rawData.concat("");
		}

		// Nibbles become one-based factors. For example, size 0x23 gives charsWide 0x20/16+1 = 3
		// and linesDistance 3+1 = 4.
		charsWide = charsWide / 16 + 1;
		linesDistance += 1;

		// A scale command is added only when a factor exceeds 1, meaning its nibble was nonzero.
		if (1 < charsWide) {
			rawData += (char)27;
			rawData += String.format("", Integer.valueOf(charsWide));
		}
		if (1 < linesDistance) {
			rawData += (char)27;
			rawData += String.format("", Integer.valueOf(linesDistance));
		}

		// The text follows the style and scale prefix, and the whole string goes through the
		// printText(String) overload.
		rawData += text;
		printText(rawData);

		return 0;
	}

	@Override
	public final int printLine() throws PrinterException {
		printText("" + String.format("", Integer.valueOf(16)));
		return 0;
	}

	@Override
	public final int queryStatus() {
		int errorCode;
		try {
			// Bit 0x04 of the first byte contributes 2, and bit 0x08 selects which follow-up query
			// is sent. For example, a first byte of 0x0C and a second of 0x24 give 2 + (16|0x20) =
			// 50.
			byte[] status = readStatusByte(new byte[]{});
			errorCode = 0;
			byte statusBits1 = status[0];
			int errBits1 = (0 != (statusBits1 & 4)) ? 2 : 0;
			int errBits2;

			if (0 != (statusBits1 & 8)) {
				byte statusBits2 = readStatusByte(new byte[]{})[0];
				errBits2 = (0 != (statusBits2 & 4)) ? 16 : 0;
				if (0 != (statusBits2 & 0x20)) {
					errBits2 |= 0x20;
				}
				// On this path statusBits always gets a nonzero part, with 128 when neither bit
				// 0x04 nor 0x20 is set.
				if (0 == errBits2) {
					errBits2 = 128;
				}
			} else {
				byte statusBits3 = readStatusByte(new byte[]{})[0];
				errBits2 = (0 != (statusBits3 & 0xC)) ? 4 : 0;
				// Bit 0x40 is counted only while port status reporting is enabled.
				if (((PortConnection)(connection)).statusEnabled && 0 != (statusBits3 & 0x40)) {
					errBits2 |= 1;
				}
			}

			statusBits = errBits2 + errBits1;
		} catch (Exception e) {
			errorCode = 1104;
		}

		return errorCode;
	}

	/**
	 * Up to five attempts are made. Each sends the command, then polls the port for up to 2000 ms
	 * until it returns data.
	 */
	public final byte[] readStatusByte(byte[] command) throws Exception {
		byte[] data = new byte[64];
		int dataSize = 0;
		byte previous = 0;
		for (int i = 0; i < 5; ++i) {
			try {
				sendAndWait(command, false);
			} catch (PrinterException pfe) {
				throw new Exception("");
			}
			long finish = System.currentTimeMillis() + 2000L;
			do {
				try {
					// A read that returns nothing keeps polling until the deadline, while a
					// channel timeout aborts the whole call.
					dataSize = ((PortConnection)(connection)).read(data, 64);
				} catch (ChannelTimeoutException cte) {
					throw new Exception("");
				}
				if (0 < dataSize) {
					((PortConnection)(connection)).handleResponse(data, dataSize);
					break;
				}
			} while (System.currentTimeMillis() < finish);
			// A run of identical bytes counts as a single response.
			if (1 < dataSize) {
				// For example, 0x12,0x12,0x12 collapses to one byte, while 0x12,0x16 stays at two
				// and resets previous.
				int i2 = 1;
				while (i2 < dataSize && data[0] == data[i2]) {
					++i2;
				}
				if (i2 == dataSize) {
					dataSize = 1;
				}
			}
			// Accept a valid status byte only when it is read twice in a row.
			if (1 == dataSize) {
				byte response = data[0];
				// A valid byte has bits 0x02 and 0x10 set and bits 0x01 and 0x80 clear; 0x16 &
				// 0x93 = 0x12, so 0x16 qualifies. A first sighting only primes previous and clears
				// dataSize, so success comes only through this break.
				if (18 == (response & 0x93) && response == previous) {
					break;
				}
				previous = response;
				dataSize = 0;
			} else {
				previous = 0;
			}
		}
		// Reaching here without the break always leaves dataSize other than 1, so five unconfirmed
		// attempts throw.
		if (1 != dataSize) {
			throw new Exception("");
		}
		byte[] res = new byte[1];
		res[0] = data[0];
		return res;
	}

	@Override
	public final void setCharset(String name) {
		if (name == "") {
			encodingName = System.getProperty("");
			codePage = 0;
		} else {
			encodingName = name;
			// Both alias lists are matched in lower case. The Shift_JIS list is checked first, so
			// a name in both lists gets 932, and any other name gets code page 0.
			if (shiftJisAliases.contains(name.toLowerCase())) {
				codePage = 932;
			} else {
				String lcCharset = encodingName.toLowerCase();
				if (utf8Aliases.contains(lcCharset)) {
					codePage = 65001;
				} else {
					codePage = 0;
				}
			}
		}
	}

	@Override
	public final int getStatusFlags() {
		// Only bits 0x80, 0x20 and 0x10 survive, which are the values set on the 0x08 branch of
		// queryStatus; the 2, 4 and 1 contributions are dropped.
		return (statusBits & 0xB0);
	}
}
