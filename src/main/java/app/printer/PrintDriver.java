/*
 * Turns text and bitmaps into printer command bytes and sends them over a PortConnection, either
 * straight away, into a buffer that setBufferMode flushes in one write, or into page lists for
 * later rendering. printText and sendBitmap pick a route from state, printMode and dataMode. In
 * state 1, encoded pages collect in printedPages. Rotation modes 257 and 258 queue entries in
 * pendingPages, which setRotation renders through a ReceiptEncoder. Otherwise the bitmap builders
 * or the encoder produce bytes for writeData, whose sendAndWait hands them to sendChunked and
 * waits for a reply within a limit derived from timeBase and elapsedTime. resetDone, elapsedTime
 * and the connection's input buffer are shared across these calls, so reset, setRotation and
 * setBufferMode clear or rebuild that state.
 */
package app.printer;

import android.graphics.Bitmap;

import base.SpacingTable;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import errors.PrinterException;
import imaging.ImageData;
import settings.ConfigFile;
import port.ChannelTimeoutException;
import port.PortConnection;

public abstract class PrintDriver extends SpacingTable {

    /**
     * A 3 by 16 byte table, zero-filled when the class loads.
     */
    public static final byte[][] commandTable;

    static {
        int[] var0 = new int[] {3, 16};
        // Array.newInstance with the primitive byte type and dimensions {3, 16} builds the same
        // array as new byte[3][16]; the cast is needed because the method returns Object.
        commandTable = (byte[][])Array.newInstance(Byte.TYPE, var0);
    }

    /**
     * Bit flags of printer features; formFeed requires the bit with value 2 to be set.
     */
    public int capabilities;
    /**
     * Gates rotation mode 257 in setRotation and, together with bitmapCapable, lets computeOffset
     * divide instead of returning 0.
     */
    public boolean canRotate;
    public int characterSet;
    public int unit;
    public int errorLevel;
    public String fontName;
    public int lineHeight;
    public int lineSpacing;
    public int paperWidth;
    /**
     * resetLayout stores paperWidth at index 0 and dataSize converted out of dots at index 1, so
     * the array must already hold at least two entries.
     */
    public int[] positionTable;
    /**
     * Page area as origin x, origin y, width and height in the driver's unit; printText converts
     * each to dots for its area command, and resetLayout zeroes all four, so four slots are
     * required.
     */
    public int[] marginTable;
    /**
     * Print direction read by printText, expected 1 to 4, with resetLayout setting 1; directions 1
     * and 3 take the page width from marginTable[2], the others from marginTable[3].
     */
    public int count;
    public ConfigFile debugLog;
    /**
     * Maps with PrintData and RecLineSpacing entries queued while rotation mode 257 or 258 is
     * active; setRotation renders and empties it, and reset discards it.
     */
    public ArrayList pendingPages;
    public boolean needsReset;
    /**
     * State 1 makes printText and sendBitmap encode into printedPages instead of sending; reset
     * always leaves it at 3.
     */
    public int state;
    public Vector printedPages;
    /**
     * False until a line-feed preamble is due no more; the bitmap builders emit it once and set
     * this, printText takes it from the encoder's wasTextBlock, and setRotation may set it
     * together with needsReset.
     */
    public boolean resetDone;
    public String encodingName;
    /**
     * Fixed part of the reply wait limit in milliseconds, added to elapsedTime in sendAndWait only
     * when timeout is zero.
     */
    public long timeBase;
    public long elapsedTime;
    /**
     * A nonzero value replaces the computed wait limit in sendAndWait.
     */
    public long timeout;
    public boolean rasterMode;
    /**
     * Current rotation mode: 1, 257, 258 or 259 after setRotation; 257 and 258 send printText
     * output into pendingPages.
     */
    public int printMode;
    /**
     * Rotation that also applies to bitmap data: setRotation sets it to the rotation mode only
     * when flag 0x2000 is given, else 1; 257 and 258 queue bitmaps and 259 turns them 180 degrees
     * in the builders.
     */
    public int dataMode;
    public int baseRatio;
    public String symbologyCodes;
    public BarcodeConfig config;
    public PrinterDriver printerDriver;
    /**
     * Byte arrays collected while buffering is on; setBufferMode(12) joins them into one write.
     */
    public Vector buffer;
    public boolean buffering;
    public boolean hasPendingText;
    public int groupKey;
    public int backMode;
    public String spacingList;
    public String widthList;
    public String heightTable;
    public String ratioTable;
    public boolean rotated;
    public boolean useHighDensity;
    public boolean supportsBitmap;
    public boolean asyncMode;
    /**
     * Bytes sendAndWait looks for in the reply when the driver is not rotated.
     */
    public String endSequence;
    public int fontIndex;
    public int dataSize;
    public boolean earlyFlag;
    public boolean bitmapCapable;
    /**
     * Held as Object but cast to PortConnection by every sending method, so it must be one;
     * disconnect sets it to null once the status channel reads zero.
     */
    public Object connection;
    public int lineCount;
    public String widthTableName;
    public boolean ready;
    public int retryCount;
    public boolean autoCut;
    public int mode;
    public boolean enabled;
    public String printerName;
    public String tag;
    public int model;
    public int portType;
    public String firmwareName;
    public String modelName;
    public String paperName;
    public boolean halfCutSupported;
    public boolean pageModeSupported;
    public int pageCount;
    public int codePage;

    /**
     * Shifts each row of a packed 1-bit image right by width*8 − offset bits, filling from the
     * left with zeros and dropping bits pushed past the row end. Whole bytes are skipped via
     * byteOffset and the remaining bits move across byte boundaries with two masks. For width 4
     * and offset 5 the shift is 27 bits: 3 whole bytes plus 3 bits. width must be positive, since
     * the row count divides by it.
     */
    public static byte[] shiftBits(byte[] data, int offset, int width) {

        // Total bits per row, minus the offset.
        int totalBits = (width * 8) - offset;

        // How many extra bits remain after shifting by whole bytes.
        int bitRemainder = totalBits % 8;

        // How many whole bytes to skip.
        int byteOffset = totalBits / 8;

        // The result has the input's length; bytes after the last full row, when the length is not
        // a multiple of width, stay zero.
        int totalLength = data.length;
        byte[] result = new byte[totalLength];

        // Build bit mask based on remainder.
        // This separates the valid bits from the bits to discard.
        int selectedMask = 0x00;
        // Builds a mask of the low bitRemainder bits, e.g. 3 gives 0x07 and the inverted mask
        // 0xF8.
        for (int p = 0; p < bitRemainder; p++) {
            selectedMask = (selectedMask << 1) + 0x01;
        }

        // Opposite mask (inverse of selectedMask).
        int invertedMaskValue = 0xFF - selectedMask;

        // Iterate over rows.
        int index = 0;
        for (int row = 0, rows = totalLength / width; row < rows; row++) {
            for (int col = 0; col < width; col++, index++) {

                // We must first align by whole bytes.
                if (col < byteOffset) {
                    // Left side outside range, fill with zero.
                    result[index] = 0x00;
                    // Columns before byteOffset get nothing, because their source would lie before
                    // the start of the row.
                    continue;
                }

                // Get the previous byte, if it exists.
                byte previous = ((col - byteOffset) >= 0)
                        ? data[index - byteOffset]
                        : 0x00;

                // Get the byte before that.
                byte beforePrevious = ((col - byteOffset - 1) >= 0)
                        ? data[index - byteOffset - 1]
                        : 0x00;

                // Extract the bits we need from beforePrevious.
                // Move only the remaining `bitRemainder` bits.
                int shiftedBefore = beforePrevious & selectedMask;
                // The low bits of the earlier byte become the top bits of the result byte, e.g.
                // with 3 bits 0x05 becomes 0xA0.
                shiftedBefore = shiftedBefore << (8 - bitRemainder);

                // Extract from previous.
                int shiftedPrev = previous & invertedMaskValue;
                // The masked value is non-negative, so >> brings in zeros even for a negative
                // byte; (byte) 0xF8 masks to 0xF8 and shifts by 3 to 0x1F.
                shiftedPrev = shiftedPrev >> bitRemainder;

                // Combine both parts.
                result[index] = (byte)(shiftedBefore | shiftedPrev);
            }
        }

        return result;
    }

    /**
     * Returns the bytes in reverse order with each byte's bits mirrored, so the whole bit sequence
     * runs backwards; for a packed bitmap with equal rows this reverses row order and each row at
     * once, turning the image 180 degrees. For example {0x01, 0x00} becomes {0x00, 0x80}, and an
     * empty input gives an empty output.
     */
    public static byte[] reverseBits(byte[] input) {

        int len = input.length;
        int last = len - 1;

        byte[] output = new byte[len];

        for (int y = 0; y < len; y++) {
            byte src = input[last - y];

            int temp = 0;

            // Each test moves one bit to its mirror position: bit 7 to bit 0, bit 6 to bit 1, and
            // so on.
            if ((src & 0x80) != 0) temp |= 0x01;
            if ((src & 0x40) != 0) temp |= 0x02;
            if ((src & 0x20) != 0) temp |= 0x04;
            if ((src & 0x10) != 0) temp |= 0x08;
            if ((src & 0x08) != 0) temp |= 0x10;
            if ((src & 0x04) != 0) temp |= 0x20;
            if ((src & 0x02) != 0) temp |= 0x40;
            if ((src & 0x01) != 0) temp |= 0x80;

            output[y] = (byte) temp;
        }

        return output;
    }


    /**
     * Validates a rotation request, renders any output queued under the old rotation, then records
     * the new mode. Only the low 12 bits select the mode: 1 and 259 always pass, 257 needs
     * canRotate, 258 needs bitmapCapable, and any other value fails with code 106. printMode is
     * only updated at the end, so the encoder for queued pages is built with the old mode and
     * receives it again as previousMode.
     */
    public final void setRotation(int rotationMode) throws PrinterException {

        int previousMode = this.printMode;

        // Strip the flag bits
        int baseMode = rotationMode & 0x0FFF;

        // Mode 1 skips the switch entirely; e.g. 0x2101 masks to 0x101 = 257, requires canRotate,
        // and because flag 0x2000 is set, dataMode also becomes 257.
        if (baseMode != 1) {
            switch (baseMode) {

                case 257:
                    if (!this.canRotate) {
                        throw new PrinterException(106,
                                "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.",
                                0);
                    }
                    break;

                case 258:
                    if (!this.bitmapCapable) {
                        throw new PrinterException(106,
                                "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.",
                                0);
                    }
                    break;

                case 259:
                    // No condition
                    break;

                default:
                    throw new PrinterException(106, "Invalid value specified for rotation", 0);
            }
        }

        // Bit 0x2000 applies the rotation to the data mode as well
        int dataMode = ((rotationMode & 0x2000) != 0) ? baseMode : 1;

        // Setup printing reset state
        if ((baseMode == 1 || baseMode == 259) &&
                baseMode != previousMode && !this.resetDone) {

            // Entering mode 1 or 259 from a different mode, while no preamble has been marked
            // done, flags a reset and sets resetDone, so the bitmap builders skip their own line
            // feed afterwards.
            this.needsReset = true;
            this.resetDone = true;
        }

        // If printData is buffered, render it now
        if (this.pendingPages.size() > 0) {

            // Built only when something is queued; through printerProfile the encoder reads this
            // driver's line spacing, tables and paper width.
            ReceiptEncoder encoder = new ReceiptEncoder(
                    this.config.renderer,
                    (PortConnection) this.connection,
                    this.useHighDensity
            );

            encoder.unit = this.unit;
            encoder.printMode = this.printMode;
            encoder.symbologyCodes = this.symbologyCodes;
            encoder.printerSettings = this.config;
            encoder.encodingName = this.encodingName;
            encoder.printerProfile = this;
            ArrayList pages = this.pendingPages;
            encoder.pageMode = 1;
            encoder.widthScale = 1;
            encoder.heightScale = 1;
            encoder.groupKey = this.characterSet;
            encoder.fontIndex = this.baseRatio;
            encoder.previousMode = previousMode;
            encoder.pageBuffer = new ByteBuilder();
            // Every page buffer starts with a 3-byte feed command as chunk 0, which is later
            // blanked or removed depending on whether any text was positioned.
            ByteBuilder firstLine = encoder.currentPage = new ByteBuilder();
            byte[] feed = new byte[3];
            feed[0] = 27;
            feed[1] = 74;
            firstLine.appendChunk(feed);
            (encoder.pages = new ArrayList<>()).add(encoder.currentPage);

            ByteBuilder output;
            try {
                // Filled by encodeText as nested maps keyed by font, then size, then width, then
                // scale, and read back below.
                encoder.positionCounts = new HashMap<>();
                // "1" until any page carries print data
                String allEmpty = "1";
                String printData = "";
                // Each page sets the bottom margin from its own RecLineSpacing before its text is
                // encoded; pages with null or empty PrintData are not encoded but still set the
                // margin.
                for (int index = 0; index < pages.size(); index++) {
                    Map page = (Map) pages.get(index);
                    String pageData = (String) page.get("PrintData");
                    if (index == 0 && pages.size() == 1) {
                        printData = pageData;
                    }
                    // RecLineSpacing must be a non-null Integer; a missing entry fails on unboxing
                    // and is reported as code 106 by the catch below.
                    encoder.bottomMargin = encoder.toDotsY((Integer) page.get("RecLineSpacing"));
                    if (pageData != null && !pageData.equals("")) {
                        encoder.encodeText(pageData, true);
                        allEmpty = "0";
                    }
                }
                int size = encoder.pages.size();
                output = encoder.mainBuffer;
                if (size > 0) {
                    // Page setup and page lines are emitted only when some page carried text;
                    // otherwise output is whatever the encoder's main buffer already holds.
                    if (allEmpty.equals("0") && (pages.size() != 1 || printData.length() > 0)) {
                        int spacing = encoder.toDotsY(encoder.printerProfile.lineSpacing);
                        int[] heights = SpacingTable.parseIntArray(encoder.printerProfile.widthList);
                        SpacingTable.parseIntArray(encoder.printerProfile.spacingList);
                        Iterator fontIterator = encoder.positionCounts.keySet().iterator();
                        // Searches every font and scale used for the largest font height times
                        // scale, starting from a product of 1; heights come from widthList indexed
                        // by font number, so each font key must be a valid index there or the
                        // block fails with code 106.
                        int maxHeight = 24;
                        int maxProduct = 1;
                        int maxScale = 1;
                        while (fontIterator.hasNext()) {
                            Integer font = (Integer) fontIterator.next();
                            HashMap sizes = (HashMap) encoder.positionCounts.get(font);
                            for (Integer fontSize : (Set<Integer>) sizes.keySet()) {
                                HashMap widths = (HashMap) sizes.get(fontSize);
                                Iterator widthIterator = widths.keySet().iterator();
                                while (widthIterator.hasNext()) {
                                    for (Integer scale : (Set<Integer>) ((HashMap) widths.get(widthIterator.next()))
                                            .keySet()) {
                                        int height = heights[font.intValue()];
                                        if (maxProduct < height * scale.intValue()) {
                                            maxProduct = height * scale.intValue();
                                            maxScale = scale;
                                            maxHeight = height;
                                        }
                                    }
                                }
                            }
                        }
                        // The page height grows to cursorX when the text reached further than the
                        // encoder's page height.
                        int maxPosition = encoder.pageHeight;
                        int position = encoder.cursorX;
                        if (maxPosition < position) {
                            encoder.pageHeight = position;
                        }
                        // When any text was positioned the leading feed chunk is blanked in place;
                        // otherwise it is removed, which shifts the remaining chunks down by one.
                        if (encoder.positionCounts.size() > 0) {
                            encoder.currentPage.chunks.set(0, new byte[]{});
                        } else {
                            encoder.currentPage.chunks.remove(0);
                        }
                        encoder.pageBuffer.appendChunk(new byte[]{});
                        encoder.pageBuffer.appendChunk(new byte[]{});
                        if (encoder.previousMode == 258) {
                            encoder.pageBuffer.appendChunk(new byte[]{});
                        } else {
                            encoder.pageBuffer.appendChunk(new byte[]{});
                        }
                        // The third byte is the line spacing in dots; the cast keeps only the low
                        // 8 bits, so 300 would become 44.
                        encoder.pageBuffer.appendChunk(new byte[]{27, 51, (byte) spacing});
                        // Area command: bytes 2 to 5 stay zero for the origin, bytes 6 and 7 carry
                        // the width and bytes 8 and 9 the height, each as low then high byte; a
                        // width of 576 dots gives 64 and 2.
                        int width = encoder.toDotsX(encoder.printerProfile.paperWidth);
                        int widthLow = width % 256;
                        int widthHigh = width / 256;
                        int height = encoder.pageHeight;
                        int heightLow = height % 256;
                        int heightHigh = height / 256;
                        ByteBuilder setup = encoder.pageBuffer;
                        byte[] area = new byte[10];
                        area[0] = 27;
                        area[1] = 87;
                        area[6] = (byte) widthLow;
                        area[7] = (byte) widthHigh;
                        area[8] = (byte) heightLow;
                        area[9] = (byte) heightHigh;
                        setup.appendChunk(area);
                        // Order on the wire: the page setup, then every page buffer in list order
                        // with nulls skipped, then a closing feed.
                        output.appendChunk(encoder.pageBuffer.toByteArray());
                        for (int index = 0; index < encoder.pages.size(); index++) {
                            ByteBuilder line = (ByteBuilder) encoder.pages.get(index);
                            encoder.currentPage = line;
                            if (line != null) {
                                output.appendChunk(line.toByteArray());
                            }
                        }
                        byte[] endFeed = new byte[3];
                        endFeed[0] = 27;
                        endFeed[1] = 74;
                        output.appendChunk(endFeed);
                        output.appendChunk(new byte[]{});
                    }
                }
            } catch (Exception e) {
                // Any failure while encoding, including unboxing and index errors, surfaces as
                // code 106 carrying the original message.
                throw new PrinterException(106, e.getMessage(), 0);
            } finally {
                // Runs on success and on failure, so the encoder always leaves page mode.
                encoder.pageMode = 0;
            }

            byte[] printData = output.toByteArray();
            // Rendered bytes take the same route as other output: into the buffer while buffering,
            // otherwise straight to writeData.
            if (this.buffering) {
                this.buffer.add(printData);
            } else {
                this.writeData(printData);
            }
            // Queued entries are dropped only after a successful send; if writeData throws, they
            // stay queued.
            this.pendingPages.clear();
            this.pendingPages = new ArrayList<>();

            // Element ids for queued bitmaps restart at 0x0384 after each flush; sendBitmap stores
            // each item under config.limit and then increments it.
            this.config.limit = 0x0384;
        }

        // The new mode is recorded last, after any flush, so a failed flush leaves the old mode in
        // place.
        this.printMode = baseMode;
        this.dataMode = dataMode;
    }


    /**
     * Converts a length from the driver's unit to dots with the config's maxDimension; resetLayout
     * calls scaleDimension with the first two arguments swapped to go from dots back to the unit.
     */
    public final int convertToDots(int inches) {
        return BarcodeConfig.scaleDimension(
                this.unit,
                1,
                inches,
                this.config.maxDimension
        );
    }

    /**
     * Divides dataSize by arg1 only when bitmapCapable or canRotate is set, else returns 0. The
     * division is on ints, so Math.round sees an already truncated value: 580 and 12 give 48. An
     * arg1 of zero throws ArithmeticException when the branch runs.
     */
    public final int computeOffset(int arg1) {
        if (this.bitmapCapable || this.canRotate) {
            return Math.round(this.dataSize / arg1);
        }
        return 0;
    }

    /**
     * Restores the default layout: direction 1, positionTable from paperWidth and dataSize, and a
     * page area of all zeros.
     */
    public final void resetLayout() {
        this.count = 1;

        int paperWidth = this.paperWidth;
        this.positionTable[0] = paperWidth;

        int xMax;
        xMax = BarcodeConfig.scaleDimension(
                1,
                this.unit,
                this.dataSize,
                this.config.maxDimension);

        this.positionTable[1] = xMax;

        this.marginTable[0] = 0;
        this.marginTable[1] = 0;
        this.marginTable[2] = 0;
        this.marginTable[3] = 0;
    }

    /**
     * Brings the driver back to an idle state: elapsed time cleared, state 3 with printedPages
     * emptied, buffering stopped with its chunks dropped, and printMode and dataMode set to 1 with
     * queued pages discarded whenever printMode is not 1 or pages are queued. Only family 22 gets
     * a reset command, followed by a wait of at least 500 ms; an initialize command is then sent
     * for every family.
     */
    public final void reset() {
        this.elapsedTime = 0L;
        int oldState = this.state;

        Vector printedPages = this.printedPages;
        // The guards only skip redundant work; afterwards the state is 3 and printedPages is empty
        // in every case.
        if (oldState != 3 || printedPages.size() > 0) {
            this.state = 3;
            printedPages.removeAllElements();
        }

        if (this.buffering || this.buffer.size() > 0) {
            this.buffering = false;
            this.buffer.removeAllElements();
        }

        if (this.printMode != 1 || this.pendingPages.size() > 0) {
            this.dataMode = 1;
            this.printMode = 1;
            this.pendingPages.clear();
            this.pendingPages = new ArrayList<>();
        }

        byte[] resetCommand;
        switch (this.printerDriver.family) {
            case 22:
                resetCommand = new byte[]{};
                break;
            default:
                resetCommand = null;
                break;
        }

        if (resetCommand != null) {
            long start;
            long now;
            try {
                // If the reset command times out, the method returns at once and the initialize
                // command is not sent either.
                this.sendChunked(resetCommand);
                start = System.currentTimeMillis();
                now = System.currentTimeMillis();
            } catch (ChannelTimeoutException e) {
                return;
            }
            // Give the printer 500 ms after the reset command
            while (true) {
                try {
                    // Sleeps for the rest of the 500 ms; an interrupt or a negative argument is
                    // swallowed and the loop checks the clock again.
                    Thread.sleep(500L - (now - start));
                } catch (Exception e) {
                    // keep waiting
                }
                now = System.currentTimeMillis();
                if (now - start >= 500L) {
                    break;
                }
            }
        }

        byte[] initializeCommand;
        switch (this.printerDriver.family) {
            case 22:
                initializeCommand = new byte[]{};
                break;
            default:
                initializeCommand = new byte[]{};
                break;
        }
        // A timeout on the initialize command is ignored, so reset finishes without reporting it.
        try {
            this.sendChunked(initializeCommand);
        } catch (ChannelTimeoutException e) {
            // ignored
        }
    }

    /**
     * Asks the port to close, then forgets it. When the status channel reads nonzero a single byte
     * 1 is sent, and errors in that step are ignored. The connection is set to null only if a
     * second status read returns 0, so a close that has not completed keeps the connection for a
     * later call.
     */
    public final void disconnect() {
        PortConnection port = (PortConnection) this.connection;
        if (port == null) {
            return;
        }
        try {
            if (port.statusChannel.readStatus() != 0) {
                ((PortConnection) this.connection).sendByte((byte) 1);
            }
        } catch (Exception exception) {
            // the state is checked again below
        }
        if (((PortConnection) this.connection).statusChannel.readStatus() == 0) {
            this.connection = null;
        }
    }

    /**
     * Converts an Android Bitmap into a PrintItem holding either packed raster rows (BitmapData)
     * or an ImageData for the graphics path, plus its size and alignment. A non-negative align is
     * a position and is converted to dots, while negative values pass through as the alignment
     * codes -1, -2 and -3 read by the builders. A null bitmap fails with code 106, and any failure
     * other than a PrinterException becomes code 207.
     */
    public final PrintItem convertBitmap(Bitmap bitmap, int align, boolean shift, boolean useImageData) throws PrinterException {
        if(bitmap == null) {
            throw new PrinterException(106);
        } else {
            PrintItem var13 = new PrintItem();
            var13.rows = 0;
            var13.bytesPerRow = 0;
            var13.widthDots = 0;
            var13.leftOffset = 0;
            var13.alignOffset = 0;
            var13.bitmapData = null;
            var13.imageData = null;
            var13.useImageData = false;
            if(align >= 0) {
                align = this.convertToDots(align);
            }

            try {
                var13.useImageData = useImageData;
                BitmapData var14 = new BitmapData(bitmap, -11, shift, useImageData);
                byte[] var5 = var14.data;
                int var8 = var14.bytesPerRow;
                int var9 = var14.info.height;
                // For raster rows the row count comes from the data length, e.g. 4800 bytes at 60
                // bytes per row give 80 rows; the ImageData path uses the bitmap's own height
                // instead.
                if(!var13.useImageData) {
                    var9 = var5.length / var8;
                    var13.bitmapData = var14;
                } else {
                    var13.imageData = new ImageData(var5, var8, var9, !shift);
                }

                var13.rows = var9;
                var13.bytesPerRow = var8;
                var13.widthDots = var14.widthDots;
                var13.leftOffset = var14.leftOffset;
                var13.alignOffset = align;
                return var13;
            } catch (Exception var12) {
                if (var12 instanceof PrinterException) {
                    throw (PrinterException) var12;
                }
                throw new PrinterException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
            }
        }
    }

    /**
     * Adds the cost of an operation to elapsedTime, as computed by the config from an operation
     * type and a count; sendAndWait adds the total to timeBase to bound its reply wait when
     * timeout is zero.
     */
    public final void addElapsed(int type, int count) {
        this.elapsedTime += this.config.unitValue(type, count);
    }

    public final void adjustPosition(int arg1, int arg2, int arg3, int arg4){
        float var6;
        if(this.bitmapCapable || this.canRotate) {
            int var5 = arg1 - (arg2 - arg3);
            var6 = Float.valueOf((float)arg4).floatValue();
            Math.floor((double)((float)var5 / var6));
        }

    }

    /**
     * Routes a converted bitmap. In state 1 it is encoded into printedPages; under data rotation
     * 257 or 258 it is stored in the config and queued in pendingPages for setRotation. Otherwise
     * the mode picks a builder: 8 and 16 build graphics data without and with rasterMode, 2 builds
     * raster data, and anything else uses the alternative raster builder; the bytes are then
     * buffered or written. Non-printer failures become code 111.
     */
    public final void sendBitmap(int mode, PrintItem item) throws PrinterException {
        try {
            // State 1 takes priority over any rotation mode.
            if (this.state == 1) {
                ReceiptEncoder encoder = new ReceiptEncoder(this.config.renderer, (PortConnection) this.connection, this.useHighDensity);
                encoder.unit = this.unit;
                encoder.printMode = 1;
                encoder.symbologyCodes = this.symbologyCodes;
                encoder.printerSettings = this.config;
                encoder.encodingName = this.encodingName;
                encoder.printerProfile = this;
                byte[] data = encoder.printItem(item);
                this.printedPages.add(data);
                this.addElapsed(6, data.length);
                return;
            }

            int dataMode = this.dataMode;
            if (dataMode != 258 && dataMode != 257) {
                byte[] data;
                if (mode == 8) {
                    this.rasterMode = false;
                    data = this.buildGraphicsData(item);
                } else if (mode != 16) {
                    if (mode == 2) {
                        data = this.buildRasterData(item);
                    } else {
                        data = this.buildRasterDataAlt(item, false);
                    }
                } else {
                    this.rasterMode = true;
                    data = this.buildGraphicsData(item);
                }

                // While buffering, the cost is added to elapsedTime; a direct write below replaces
                // it with this bitmap's cost alone, so the reply wait is sized for this write
                // only.
                if (this.buffering) {
                    this.buffer.add(data);
                    this.addElapsed(6, data.length);
                    return;
                }

                int length = data.length;
                this.elapsedTime = this.config.unitValue(6, length);
                this.writeData(data);
                return;
            }

            // Rotated output is collected and rendered when the rotation ends
            BarcodeConfig config = this.config;
            // The item is stored under the current config.limit id, and the queued page keeps the
            // current lineSpacing, which setRotation applies as its bottom margin.
            int elementId = config.limit;
            config.putElement(elementId, item);
            HashMap page = new HashMap();
            page.put("PrintData", String.format("", Integer.valueOf(elementId)));
            page.put("RecLineSpacing", this.lineSpacing);
            this.pendingPages.add(page);
            // Incremented after queueing, so the next queued bitmap gets a new id.
            this.config.limit++;
        } catch (PrinterException e) {
            throw e;
        } catch (Exception e) {
            throw new PrinterException(111, "The device can not perform the requested operation", 0);
        }
    }

    /**
     * Entry point for bitmaps: modes 8 and 16 require supportsBitmap and use ImageData, while the
     * other modes use packed raster rows; the result of convertBitmap goes straight to sendBitmap
     * with the same mode.
     */
    public final void printBitmap(Bitmap bitmap, int align, int mode, boolean shift) throws PrinterException {
        boolean useImageData;
        if (mode != 8 && mode != 16) {
            useImageData = false;
        } else {
            if (!this.supportsBitmap) {
                throw new PrinterException(106);
            }

            useImageData = true;
        }

        try {
            this.sendBitmap(mode, this.convertBitmap(bitmap, align, shift, useImageData));
        } catch (PrinterException var10) {
            throw var10;
        } catch (Exception var11) {
            throw new PrinterException(111, "The device can not perform the requested operation", 0);
        }

    }

    /**
     * Sends bytes through sendAndWait with reply checking requested, after optionally appending
     * them to a dump file in the log directory. The dump happens only when the debug log is
     * enabled and data is non-empty, and any file error is swallowed, so the send still runs.
     */
    public final void writeData(byte[] data) throws PrinterException {
        ConfigFile log = this.debugLog;
        // Locking the log object keeps dumps from two threads from interleaving in the file.
        synchronized (log) {
            if (log.enabled && data.length != 0) {
                FileOutputStream fileOutputStream = null;
                try {
                    String timestamp = new SimpleDateFormat("").format(new Date());
                    fileOutputStream = new FileOutputStream(new StringBuilder(String.valueOf(log.directory))
                            .append("DumpData").append(timestamp).append("").toString(), true);
                    fileOutputStream.write(data);
                } catch (Exception exception) {
                    // a failed dump does not stop printing
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception exception) {
                            // ignored
                        }
                    }
                }
            }
        }

        this.sendAndWait(data, true);
    }

    /**
     * Sends data and, when a reply is wanted, waits until the expected reply appears in the input,
     * a status error is parsed, or the wait limit passes. The limit is timeout, or timeBase plus
     * elapsedTime when timeout is 0; e.g. 2000 and 350 give 2350 ms. The whole exchange holds the
     * connection's lock, so sends and reads from other threads cannot mix in.
     */
    public final void sendAndWait(byte[] data, boolean check) throws PrinterException {
        long waitLimit = this.timeout;
        if (waitLimit == 0L) {
            waitLimit = this.timeBase + this.elapsedTime;
        }

        synchronized (((PortConnection) this.connection).lock) {
            // In raw mode a reply is awaited only when rotated; otherwise the check argument
            // decides.
            boolean waitForReply = ((PortConnection) this.connection).rawMode && !this.rotated ? false : check;
            new SimpleDateFormat("");

            try {
                if (waitForReply) {
                    ((PortConnection) this.connection).retries = 0;
                    ByteBuilder builder = new ByteBuilder();
                    builder.appendChunk(data);
                    byte[] expectation;
                    // Rotated sends append a 4-byte request and further chunks after the data, and
                    // expect a different reply than the unrotated endSequence.
                    if (this.rotated) {
                        builder.appendChunk(new byte[]{});
                        byte[] request = new byte[4];
                        request[0] = 6;
                        request[2] = 48;
                        request[3] = 48;
                        builder.appendChunk(request);
                        builder.appendChunk(new byte[]{});
                        expectation = new byte[]{};
                    } else {
                        builder.appendChunk(new byte[]{});
                        expectation = this.endSequence.getBytes();
                    }

                    // The timer starts after the whole send, so time spent in sendChunked does not
                    // count against the limit.
                    this.sendChunked(builder.toByteArray());
                    long startTime = System.currentTimeMillis();
                    int limitMillis = (int) waitLimit;
                    Integer.toString(limitMillis);

                    int responseCode;
                    // Each round reads up to 256 bytes; a read timeout counts as zero bytes, so
                    // the loop continues until a reply, an error status or the limit.
                    while (true) {
                        byte[] received = new byte[256];
                        int receivedCount = 0;
                        try {
                            receivedCount = ((PortConnection) this.connection).read(received, 256);
                        } catch (ChannelTimeoutException e) {
                            // nothing received this round
                        }
                        ((PortConnection) this.connection).inputLength += receivedCount;
                        for (int index = 0; index < receivedCount; index++) {
                            ((PortConnection) this.connection).inputBuffer.writeByte(received[index]);
                        }

                        // Both default to the whole input length and are narrowed by the search
                        // below when the reply, or its beginning, is found.
                        int handled = ((PortConnection) this.connection).inputLength;
                        int parsed = handled;
                        int replyStatus;
                        if (((PortConnection) this.connection).inputLength > 0) {
                            replyStatus = 112;
                            // Look backwards for the expected reply in the received data
                            search:
                            for (int start = ((PortConnection) this.connection).inputLength - 1; start >= 0; start--) {
                                int matched = 0;
                                boolean found = false;
                                while (matched < expectation.length
                                        && start + matched < ((PortConnection) this.connection).inputLength) {
                                    // The scan runs from the last byte backwards and stops at the
                                    // first start where the bytes match the expected reply, either
                                    // fully or up to the end of the data. With expectation AB and
                                    // input xxAB, start 3 fails, start 2 matches both bytes, end
                                    // is 4 and nothing follows, so handled and parsed become 2 and
                                    // replyStatus 0.
                                    if (((PortConnection) this.connection).inputBuffer.toByteArray()[start + matched] != expectation[matched]) {
                                        continue search;
                                    }
                                    matched++;
                                    found = true;
                                }
                                if (!found) {
                                    continue;
                                }
                                if (matched == expectation.length) {
                                    int end = matched + start;
                                    // When bytes follow the reply, the reply is cut out and the
                                    // rest kept, so handled then covers everything left in the
                                    // buffer.
                                    if (((PortConnection) this.connection).inputLength > end) {
                                        // Cut the reply out of the input buffer
                                        byte[] copy = ((PortConnection) this.connection).inputBuffer.toByteArray().clone();
                                        ((PortConnection) this.connection).inputBuffer = new ByteBuilder();
                                        for (int index = 0; index < start; index++) {
                                            ((PortConnection) this.connection).inputBuffer.writeByte(copy[index]);
                                        }
                                        for (; end < copy.length; end++) {
                                            ((PortConnection) this.connection).inputBuffer.writeByte(copy[end]);
                                        }
                                        ((PortConnection) this.connection).inputLength = ((PortConnection) this.connection).inputBuffer.length;
                                        handled = ((PortConnection) this.connection).inputLength;
                                    } else {
                                        handled = start;
                                    }
                                    parsed = start;
                                    replyStatus = 0;
                                } else {
                                    // Only the beginning of the reply has arrived
                                    handled = start;
                                    parsed = start;
                                }
                                break;
                            }

                            // The first handled bytes go to the port's response handler, and the
                            // first parsed bytes, which end before any reply, are checked for a
                            // status; a nonzero status ends the wait at once with that code.
                            if (handled > 0) {
                                ((PortConnection) this.connection).handleResponse(
                                        ((PortConnection) this.connection).inputBuffer.toByteArray(), handled);
                            }
                            if (parsed > 0) {
                                responseCode = PortConnection.parseStatus(
                                        ((PortConnection) this.connection).inputBuffer.toByteArray(), parsed)[0];
                                if (responseCode != 0) {
                                    break;
                                }
                            }
                        } else {
                            replyStatus = 112;
                        }

                        // Only a fully found reply clears 112; otherwise the loop ends with 112
                        // once the elapsed time reaches the limit.
                        if (replyStatus != 112 || System.currentTimeMillis() - startTime >= waitLimit) {
                            responseCode = replyStatus;
                            break;
                        }
                    }

                    int waited = (int) (System.currentTimeMillis() - startTime);
                    Integer.toString(waited);
                    Integer.toString(limitMillis - waited);

                    // 201 and 203 get their own messages; any other nonzero code, including 112
                    // from running out of time, is reported as a timeout with that code.
                    if (responseCode != 0) {
                        if (responseCode == 201) {
                            throw new PrinterException(201, "Cover open");
                        }

                        if (responseCode == 203) {
                            throw new PrinterException(203, "Paper empty");
                        }

                        throw new PrinterException(responseCode, "Timeout", 0);
                    }
                } else {
                    this.sendChunked(data);
                }
            } catch (ChannelTimeoutException e) {
                // Port errors from sendChunked or from reads are mapped: 1009 to 108, 1010 to 112,
                // 201 and 203 to 114 with that detail, 108 kept as is, and anything else to 111.
                int errorCode = e.errorCode;
                if (errorCode == 1009) {
                    throw new PrinterException(108, "The device can not perform the requested operation", 0);
                }
                if (errorCode == 1010) {
                    throw new PrinterException(112, "The device can not perform the requested operation", 0);
                }
                if (errorCode == 201) {
                    throw new PrinterException(114, 201);
                }
                if (errorCode == 203) {
                    throw new PrinterException(114, 203);
                }
                if (errorCode == 108) {
                    throw new PrinterException(108);
                }
                throw new PrinterException(111, "The device can not perform the requested operation", 0);
            }
        }
    }

    /**
     * Builds commands for a packed raster image: a one-time line feed if resetDone is false,
     * upside-down off, alignment or margin, a zero feed, the raster image, then left alignment and
     * margin 0 again, so later output starts from those defaults. Under data rotation 259 the rows
     * are shifted by leftOffset and mirrored with reverseBits, turning the image 180 degrees, and
     * left and right alignment swap. Any failure other than a PrinterException becomes code 207.
     */
    public final byte[] buildRasterData(PrintItem data) throws PrinterException {
        ByteBuilder builder = new ByteBuilder();

        byte[] buffer = null;

        try {
            if (!resetDone) {
                buffer = this.config.renderer.lineFeed();
                builder.appendChunk(buffer);
                resetDone = true;
            }

            buffer = this.config.renderer.upsideDownOff();
            builder.appendChunk(buffer);

            byte[] rasterData = data.bitmapData.data;
            int align = data.alignOffset;
            int n4 = this.config.horizontalScale;

            if (dataMode == 259) {

                rasterData = shiftBits(rasterData, data.leftOffset, data.bytesPerRow);
                rasterData = reverseBits(rasterData);

                // 0xFFFFFFFE, 0xFFFFFFFF and 0xFFFFFFFD are the ints -2, -1 and -3; any other
                // negative align is rejected with code 106.
                if (align == 0xFFFFFFFE) {
                    buffer = this.config.renderer.alignCenter();

                } else if (align == 0xFFFFFFFF) {
                    buffer = this.config.renderer.alignRight();

                } else if (align == 0xFFFFFFFD) {
                    buffer = this.config.renderer.alignLeft();

                } else if (align < 0) {
                    throw new PrinterException(106, "Alignment is invalid or too long", 0);

                } else {
                    // Once the image is turned, a position is measured from the other edge: paper
                    // width in dots minus leftOffset times horizontalScale minus align, floored at
                    // 0. With 576 dots, leftOffset 16, scale 1 and align 100 this gives 460.
                    int vv = this.convertToDots(this.paperWidth)
                            - (data.leftOffset * n4)
                            - align;

                    if (vv < 0) {
                        vv = 0;
                    }

                    buffer = this.config.renderer.leftMargin(vv);
                }

                builder.appendChunk(buffer);

            } else {

                // Unrotated: -2 centers, -1 aligns left, -3 aligns right, and a non-negative
                // position is used directly as the left margin.
                if (align == 0xFFFFFFFE) {
                    buffer = this.config.renderer.alignCenter();

                } else if (align == 0xFFFFFFFF) {
                    buffer = this.config.renderer.alignLeft();

                } else if (align == 0xFFFFFFFD) {
                    buffer = this.config.renderer.alignRight();

                } else if (align < 0) {
                    throw new PrinterException(106, "Alignment is invalid or too long", 0);

                } else {
                    buffer = this.config.renderer.leftMargin(align);
                }

                builder.appendChunk(buffer);
            }

            buffer = this.config.renderer.feedDots(0);
            builder.appendChunk(buffer);

            buffer = this.config.renderer.rasterImage(rasterData, data.leftOffset, data.widthDots);
            builder.appendChunk(buffer);

            buffer = this.config.renderer.alignLeft();
            builder.appendChunk(buffer);

            buffer = this.config.renderer.leftMargin(0);
            builder.appendChunk(buffer);
        } catch (PrinterException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new PrinterException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }

        return builder.toByteArray();
    }

    /**
     * Emits the same command sequence as buildRasterData, but also applies centering and right
     * alignment by moving bits within each row with shiftBits. The rotated path is taken when
     * dataMode is 259 or, with followRotation, when printMode is 259.
     */
    public final byte[] buildRasterDataAlt(PrintItem item, boolean followRotation) throws PrinterException {
        ByteBuilder builder = new ByteBuilder();
        try {
            if (!this.resetDone) {
                builder.appendChunk(this.config.renderer.lineFeed());
                this.resetDone = true;
            }

            builder.appendChunk(this.config.renderer.upsideDownOff());
            byte[] rasterData = item.bitmapData.data;
            int align = item.alignOffset;
            int denominator = this.config.horizontalScale;
            // sendBitmap passes false, so there only dataMode selects the rotated path.
            if (this.dataMode != 259 && (!followRotation || this.printMode != 259)) {
                if (align == -2) {
                    builder.appendChunk(this.config.renderer.alignCenter());
                    int leftOffset = item.leftOffset;
                    int bytesPerRow = item.bytesPerRow;
                    // Center the image within the row
                    int offset = leftOffset + ((bytesPerRow << 3) - leftOffset) / 2;
                    // Centering shifts by leftOffset plus half the remaining row width: with 10
                    // bytes per row and leftOffset 16, offset is 16 + (80 − 16) / 2 = 48, so
                    // shiftBits moves each row 80 − 48 = 32 bits.
                    rasterData = shiftBits(rasterData, offset, bytesPerRow);
                } else if (align == -1) {
                    builder.appendChunk(this.config.renderer.alignLeft());
                } else if (align != -3) {
                    if (align < 0) {
                        throw new PrinterException(106, "Alignment is invalid or too long", 0);
                    }
                    builder.appendChunk(this.config.renderer.leftMargin(align));
                } else {
                    builder.appendChunk(this.config.renderer.alignRight());
                    // Right alignment shifts by leftOffset alone: with 10 bytes per row and
                    // leftOffset 16, each row moves 64 bits.
                    rasterData = shiftBits(rasterData, item.leftOffset, item.bytesPerRow);
                }
            } else {
                // The rotated path first shifts by leftOffset and then mirrors the whole buffer;
                // after that, codes -1 and -3 select right and left, swapped relative to the
                // normal path.
                rasterData = reverseBits(shiftBits(rasterData, item.leftOffset, item.bytesPerRow));
                if (align == -2) {
                    builder.appendChunk(this.config.renderer.alignCenter());
                    int leftOffset = item.leftOffset;
                    int bytesPerRow = item.bytesPerRow;
                    // Center the image within the row
                    int offset = leftOffset + ((bytesPerRow << 3) - leftOffset) / 2;
                    rasterData = shiftBits(rasterData, offset, bytesPerRow);
                } else if (align != -1) {
                    if (align == -3) {
                        builder.appendChunk(this.config.renderer.alignLeft());
                    } else {
                        if (align < 0) {
                            throw new PrinterException(106, "Alignment is invalid or too long", 0);
                        }
                        // Same opposite-edge position as in buildRasterData, floored at 0.
                        int position = this.convertToDots(this.paperWidth) - item.leftOffset * denominator - align;
                        if (position < 0) {
                            position = 0;
                        }
                        builder.appendChunk(this.config.renderer.leftMargin(position));
                    }
                } else {
                    builder.appendChunk(this.config.renderer.alignRight());
                    rasterData = shiftBits(rasterData, item.leftOffset, item.bytesPerRow);
                }
            }

            builder.appendChunk(this.config.renderer.feedDots(0));
            builder.appendChunk(this.config.renderer.rasterImage(rasterData, item.leftOffset, item.widthDots));
            builder.appendChunk(this.config.renderer.alignLeft());
            builder.appendChunk(this.config.renderer.leftMargin(0));
        } catch (PrinterException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new PrinterException(207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
        return builder.toByteArray();
    }

    /**
     * Builds commands for an ImageData bitmap, either as raster graphics wrapped in fixed command
     * sequences when rasterMode is set, or as a dot image. Alignment follows buildRasterData, but
     * under dataMode 259 the column-order flag is passed to ImageData instead of reordering bytes
     * here. Images over 8192 bytes per row or 26208 rows fail with code 114 and detail 206 before
     * anything is built; other non-printer failures give 114 with detail 207.
     */
    public final byte[] buildGraphicsData(PrintItem data) throws PrinterException {
        if (data.bytesPerRow > 8192 || data.rows > 26208) {
            throw new PrinterException(114, 206);
        }
        byte[] buffer = null;

        ByteBuilder builder = new ByteBuilder();


        boolean bLineColumnMode = false;
        try {
            if (!this.resetDone) {
                buffer = this.config.renderer.lineFeed();
                builder.appendChunk(buffer);
                this.resetDone = true;
            }
            buffer = this.config.renderer.upsideDownOff();
            builder.appendChunk(buffer);

            BarcodeConfig barcodeConfig = this.config;
            int align = data.alignOffset;
            int n4 = barcodeConfig.horizontalScale;
            int convertDots = this.convertToDots(this.paperWidth);

            // The flag, the paper width in dots and align all go to ImageData, which lays out the
            // rotated image itself.
            if (this.dataMode == 259) {
                bLineColumnMode = true;
                if (align == 0xFFFFFFFE) {
                    buffer = this.config.renderer.alignCenter();

                } else if (align == 0xFFFFFFFF) {
                    buffer = this.config.renderer.alignRight();

                } else if (align == 0xFFFFFFFD) {
                    buffer = this.config.renderer.alignLeft();

                } else if (align >= 0) {
                    // Opposite-edge position as in buildRasterData: paper dots minus leftOffset
                    // times horizontalScale minus align, not below 0.
                    int nn = convertDots - (data.leftOffset * n4) - align;
                    if (nn < 0) {
                        nn = 0;
                    }
                    buffer = this.config.renderer.leftMargin(nn);

                } else {
                    throw new PrinterException(106, "Alignment is invalid or too long", 0);
                }
                builder.appendChunk(buffer);

            } else {
                /**
                 * 通常の順(左印字)
                 */
                bLineColumnMode = false;
                if (align == 0xFFFFFFFE) {

                    buffer = this.config.renderer.alignCenter();

                } else if (align == 0xFFFFFFFF) {

                    buffer = this.config.renderer.alignLeft();

                } else if (align == 0xFFFFFFFD) {

                    buffer = this.config.renderer.alignRight();

                } else if (align >= 0) {

                    buffer = this.config.renderer.leftMargin(align);

                } else {
                    throw new PrinterException(106, "Alignment is invalid or too long", 0);

                }
                builder.appendChunk(buffer);
            }

            buffer = this.config.renderer.feedDots(0);
            builder.appendChunk(buffer);

            // sendBitmap sets rasterMode to true for mode 16 and false for mode 8 just before
            // calling here.
            if (this.rasterMode) {

                /**
                 * RASTERのとき
                 */
                buffer = new byte[]{
                        (byte)0x1D,
                        (byte)0x28,
                        (byte)0x4C,
                        (byte)0x05,
                        (byte)0x00,
                        (byte)0x30,
                        (byte)0x51,
                        (byte)0x43,
                        (byte)0x4C,
                        (byte)0x52,
                };
                builder.appendChunk(buffer);

                buffer = data.imageData.toRasterGraphics(align, convertDots, bLineColumnMode);
                // This limit applies to the converted raster bytes, separately from the input
                // dimensions checked at the start; exceeding it gives code 206.
                if (buffer.length > 393216) {
                    throw new PrinterException(206, "Bitmap size is too big.");
                }
                builder.appendChunk(buffer);

                buffer = new byte[]{
                        (byte)0x1D,
                        (byte)0x28,
                        (byte)0x4C,
                        (byte)0x06,
                        (byte)0x00,
                        (byte)0x30,
                        (byte)0x55,
                        (byte)0x39,
                        (byte)0x39,
                        (byte)0x01,
                        (byte)0x01,
                };
                builder.appendChunk(buffer);

            } else {
                /**
                 * DOTのとき
                 */
                buffer = data.imageData.toDotImage(align, convertDots, bLineColumnMode);
                builder.appendChunk(buffer);
            }

            // Left alignment and a zero margin are restored after either form.
            buffer = this.config.renderer.alignLeft();
            builder.appendChunk(buffer);

            buffer = this.config.renderer.leftMargin(0);
            builder.appendChunk(buffer);

        } catch (PrinterException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new PrinterException(114, 207);
        }

        return builder.toByteArray();
    }


    /**
     * Writes data to the port in chunks of at most 3072 bytes, pausing 30 ms before each, and
     * checks the printer's status after every full 3072 bytes. The connection's input buffer is
     * reset and pending input drained first, so status read later belongs to this send. A nonzero
     * parsed status is thrown as a ChannelTimeoutException with that code. For 7000 bytes the
     * chunks are 3072, 3072 and 856, with status checked after the first two.
     */
    public final void sendChunked(byte[] data) throws ChannelTimeoutException {

        int limit = 3072;
        int[] extracted = new int[2];
        int offset = 0;
        int remaining = data.length;

        ((PortConnection) this.connection).inputBuffer = new ByteBuilder();
        ((PortConnection) this.connection).inputLength = 0;

        // Discard whatever is still waiting to be read
        byte[] drainBuf = new byte[256];
        // Polls until a read returns no bytes.
        for (int drained = 256; drained > 0; drained = ((PortConnection) this.connection).readPoll(drainBuf, drained)) {
        }

        // The first chunk is written with continuation false and every later one with true; the
        // flag is reset after each write, even when the write fails.
        boolean first = false;
        int writtenThisWindow = 0;

        while (remaining > 0) {
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int writeSize = remaining >= limit ? limit : remaining;

            try {
                byte[] chunk = new byte[writeSize];
                System.arraycopy(data, offset, chunk, 0, writeSize);
                PortConnection port = (PortConnection) this.connection;
                try {
                    port.continuation = first;
                    port.write(chunk);
                } finally {
                    port.continuation = false;
                }

                writtenThisWindow += writeSize;

                int realtimeLimit = 3072;
                first = true;

                // writtenThisWindow reaches 3072 only after a full chunk and drops back to 0 after
                // the check, so a short final chunk is never followed by a check.
                if (realtimeLimit <= writtenThisWindow) {
                    // バッファを読んで判定
                    byte[] readback = new byte[256];
                    int bytesRead = ((PortConnection) this.connection).readPoll(readback, 256);

                    for (int i = 0; i < bytesRead; i++) {
                        ((PortConnection) this.connection).inputBuffer.writeByte(readback[i]);
                    }
                    ((PortConnection) this.connection).inputLength += bytesRead;

                    if (((PortConnection) this.connection).inputLength > 0) {
                        extracted[0] = 0;
                        extracted[1] = 0;

                        // parseStatus returns the status code and the number of bytes it consumed;
                        // the response handler sees the whole buffer, and only the unconsumed tail
                        // is kept for the next check.
                        extracted = PortConnection.parseStatus(
                                ((PortConnection) this.connection).inputBuffer.toByteArray(),
                                ((PortConnection) this.connection).inputLength
                        );
                        ((PortConnection) this.connection).handleResponse(
                                ((PortConnection) this.connection).inputBuffer.toByteArray(),
                                ((PortConnection) this.connection).inputLength
                        );
                        int length = ((PortConnection) this.connection).inputLength - extracted[1];
                        byte[] leftover = new byte[length];
                        System.arraycopy(
                                ((PortConnection) this.connection).inputBuffer.toByteArray(),
                                extracted[1],
                                leftover,
                                0,
                                length
                        );
                        ((PortConnection) this.connection).inputBuffer = new ByteBuilder();
                        ((PortConnection) this.connection).inputBuffer.appendChunk(leftover);
                        ((PortConnection) this.connection).inputLength = length;

                        // The tail is stored before the throw, so a later read still sees it.
                        if (extracted[0] != 0) {
                            throw new ChannelTimeoutException(extracted[0]);
                        }
                    }
                    writtenThisWindow -= realtimeLimit;
                }

                offset += writeSize;
                remaining -= writeSize;

            } catch (ChannelTimeoutException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure during the copy or write is reported as code 1009, which
                // sendAndWait maps to 108.
                throw new ChannelTimeoutException(1009);
            }
        }
    }

    /**
     * Encodes text along one of three routes. In state 1 it builds a complete page-mode block
     * (setup, direction, spacing and area, then the encoded lines) and stores it in printedPages
     * without sending. Under rotation mode 257 or 258 the text is queued in pendingPages.
     * Otherwise it is encoded with the current mode and buffered or written, and resetDone takes
     * the encoder's wasTextBlock. Null text fails with code 106, as does empty text on the direct
     * route.
     */
    public final void printText(String text) throws PrinterException {
        if (text == null) {
            throw new PrinterException(106,
                "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.",
                0);
        }
        // Set before routing; on the direct route it makes the encoder use printMode and lets a
        // buffered write consume it.
        hasPendingText = true;
        if (this.state == 1) {
            ReceiptEncoder receiptEncoder = new ReceiptEncoder(this.config.renderer, (PortConnection) this.connection, this.useHighDensity);
            receiptEncoder.unit = this.unit;
            receiptEncoder.printMode = 1;
            receiptEncoder.symbologyCodes = this.symbologyCodes;
            receiptEncoder.printerSettings = this.config;
            receiptEncoder.encodingName = this.encodingName;
            receiptEncoder.printerProfile = this;
            ByteBuilder output = receiptEncoder.mainBuffer;
            receiptEncoder.pageMode = 1;
            receiptEncoder.pageModeActive = 1;
            receiptEncoder.widthScale = 1;
            receiptEncoder.heightScale = 1;
            receiptEncoder.groupKey = this.characterSet;
            receiptEncoder.fontIndex = this.baseRatio;
            receiptEncoder.pageItemCount = 0;
            // The page width comes from the area width for directions 1 and 3 and from the area
            // height otherwise, converted along the matching axis.
            int direction = this.count;
            int[] margins = this.marginTable;
            receiptEncoder.pageWidthDots = direction != 1 && direction != 3
                    ? receiptEncoder.toDotsY(margins[3])
                    : receiptEncoder.toDotsX(margins[2]);
            receiptEncoder.pageBuffer = new ByteBuilder();
            ByteBuilder firstLine = receiptEncoder.currentPage = new ByteBuilder();
            byte[] feed = new byte[3];
            feed[0] = 27;
            feed[1] = 74;
            firstLine.appendChunk(feed);
            receiptEncoder.pageItemCount++;
            // The 8-byte position chunk leaves bytes 2 and 3 at zero and puts the x origin in dots
            // into bytes 6 and 7 as low and high byte; 300 would give 44 and 1.
            int origin = receiptEncoder.toDotsX(0);
            int originLow = origin % 256;
            int originHigh = origin / 256;
            ByteBuilder currentLine = receiptEncoder.currentPage;
            byte[] position = new byte[8];
            position[0] = 27;
            position[1] = 36;
            position[4] = 27;
            position[5] = 92;
            position[6] = (byte) originLow;
            position[7] = (byte) originHigh;
            currentLine.appendChunk(position);
            (receiptEncoder.pages = new ArrayList<>()).add(receiptEncoder.currentPage);
            try {
                receiptEncoder.positionCounts = new HashMap<>();
                // The bottom margin comes from the driver's own lineSpacing, since no queued entry
                // supplies one on this route.
                receiptEncoder.bottomMargin = receiptEncoder.toDotsY(receiptEncoder.printerProfile.lineSpacing);
                receiptEncoder.encodeText(text, true);
                int spacing = receiptEncoder.toDotsY(receiptEncoder.printerProfile.lineSpacing);
                int[] heights = SpacingTable.parseIntArray(receiptEncoder.printerProfile.widthList);
                SpacingTable.parseIntArray(receiptEncoder.printerProfile.spacingList);
                Iterator fontIterator = receiptEncoder.positionCounts.keySet().iterator();
                // Same largest-height search as in setRotation; each font key must index
                // widthList, or the block fails with code 106.
                int maxHeight = 24;
                int maxScale = 1;
                int maxProduct = 1;
                while (fontIterator.hasNext()) {
                    Integer font = (Integer) fontIterator.next();
                    HashMap sizes = (HashMap) receiptEncoder.positionCounts.get(font);
                    for (Integer fontSize : (Set<Integer>) sizes.keySet()) {
                        HashMap widths = (HashMap) sizes.get(fontSize);
                        Iterator widthIterator = widths.keySet().iterator();
                        while (widthIterator.hasNext()) {
                            for (Integer scale : (Set<Integer>) ((HashMap) widths.get(widthIterator.next()))
                                    .keySet()) {
                                int height = heights[font.intValue()];
                                if (maxProduct < height * scale.intValue()) {
                                    maxProduct = scale.intValue() * height;
                                    maxScale = scale;
                                    maxHeight = height;
                                }
                            }
                        }
                    }
                }
                // Chunk 0, the leading feed, is always blanked here, and the chunk at
                // pageItemCount is replaced by an absolute position for the final cursorX when the
                // encoder returns one.
                receiptEncoder.currentPage.chunks.set(0, new byte[]{});
                byte[] positionCommand = receiptEncoder.absolutePositionCommand(receiptEncoder.cursorX);
                if (positionCommand != null) {
                    receiptEncoder.currentPage.chunks.set(receiptEncoder.pageItemCount, positionCommand);
                }
                // Count 1 to 4 selects a direction chunk; any other value adds none.
                int pageDirection = receiptEncoder.printerProfile.count;
                if (pageDirection == 1) {
                    ByteBuilder setup = receiptEncoder.pageBuffer;
                    byte[] directionCommand = new byte[3];
                    directionCommand[0] = 27;
                    directionCommand[1] = 84;
                    setup.appendChunk(directionCommand);
                } else if (pageDirection == 2) {
                    receiptEncoder.pageBuffer.appendChunk(new byte[]{});
                } else if (pageDirection == 3) {
                    receiptEncoder.pageBuffer.appendChunk(new byte[]{});
                } else if (pageDirection == 4) {
                    receiptEncoder.pageBuffer.appendChunk(new byte[]{});
                }
                // Same spacing command as in setRotation; the dot value is cut to its low 8 bits.
                receiptEncoder.pageBuffer.appendChunk(new byte[]{27, 51, (byte) spacing});
                // The area command carries x, y, width and height from marginTable, each converted
                // to dots and split into a low and a high byte; with resetLayout's defaults all
                // four are 0.
                int areaX = receiptEncoder.toDotsX(receiptEncoder.printerProfile.marginTable[0]);
                int areaY = receiptEncoder.toDotsY(receiptEncoder.printerProfile.marginTable[1]);
                int areaWidth = receiptEncoder.toDotsX(receiptEncoder.printerProfile.marginTable[2]);
                int areaHeight = receiptEncoder.toDotsY(receiptEncoder.printerProfile.marginTable[3]);
                int areaXLow = areaX % 256;
                int areaXHigh = areaX / 256;
                int areaYLow = areaY % 256;
                int areaYHigh = areaY / 256;
                int areaWidthLow = areaWidth % 256;
                int areaWidthHigh = areaWidth / 256;
                int areaHeightLow = areaHeight % 256;
                int areaHeightHigh = areaHeight / 256;
                receiptEncoder.pageBuffer.appendChunk(new byte[]{27, 87, (byte) areaXLow, (byte) areaXHigh,
                        (byte) areaYLow, (byte) areaYHigh, (byte) areaWidthLow, (byte) areaWidthHigh,
                        (byte) areaHeightLow, (byte) areaHeightHigh});
                output.appendChunk(receiptEncoder.pageBuffer.toByteArray());
                for (int index = 0; index < receiptEncoder.pages.size(); index++) {
                    ByteBuilder line = (ByteBuilder) receiptEncoder.pages.get(index);
                    receiptEncoder.currentPage = line;
                    if (line != null) {
                        output.appendChunk(line.toByteArray());
                    }
                }
                byte[] endFeed = new byte[3];
                endFeed[0] = 27;
                endFeed[1] = 74;
                output.appendChunk(endFeed);
            } catch (Exception e) {
                throw new PrinterException(106, e.getMessage(), 0);
            } finally {
                receiptEncoder.pageMode = 0;
                receiptEncoder.pageModeActive = 0;
            }
            // The block is only collected here; nothing reaches the port on this route.
            byte[] rawData = output.toByteArray();
            this.printedPages.add(rawData);
        } else if (this.printMode == 258 || this.printMode == 257) {
            String data = new String(new byte[]{}).concat(text);
            Map printDataHashMap = new HashMap();
            printDataHashMap.put("PrintData", data);
            // The entry keeps the current lineSpacing, which setRotation applies as this page's
            // bottom margin.
            printDataHashMap.put("RecLineSpacing", this.lineSpacing);
            this.pendingPages.add(printDataHashMap);
        } else {
            // Empty text is rejected only on this route; the other two accept it.
            if (text.length() <= 0) {
                throw new PrinterException(106,
                    "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.",
                    0);
            }

            ReceiptEncoder receiptEncoder = new ReceiptEncoder(this.config.renderer, (PortConnection) this.connection, this.useHighDensity);
            int mode = this.hasPendingText ? this.printMode : 1;
            receiptEncoder.unit = this.unit;
            receiptEncoder.printMode = mode;
            receiptEncoder.symbologyCodes = this.symbologyCodes;
            receiptEncoder.printerSettings = this.config;
            receiptEncoder.encodingName = this.encodingName;
            receiptEncoder.printerProfile = this;
            byte[] rawData = receiptEncoder.encodeText(text, this.resetDone);

            // hasPendingText is true at this point, so while buffering the bytes are buffered and
            // their cost added; otherwise elapsedTime is replaced by this text's cost before the
            // write.
            if (this.buffering && this.hasPendingText) {
                this.hasPendingText = false;
                this.buffer.add(rawData);
                this.elapsedTime += receiptEncoder.elapsedTime;
            } else {
                this.elapsedTime = receiptEncoder.elapsedTime;
                writeData(rawData);
            }

            // This decides whether the next bitmap builder emits its one-time line feed.
            this.resetDone = receiptEncoder.wasTextBlock;
        }
    }

    /**
     * Applies the font size at index size: baseRatio is taken from ratioTable, and lineHeight is
     * widthList's entry converted from dots to the driver's unit with the config's baseResolution.
     * size must be a valid index into widthList, heightTable and ratioTable, and widthList needs
     * at least one entry, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final synchronized void setFontSize(int size) {
        SpacingTable.parseIntArray(this.fontName);
        int[] widths = SpacingTable.parseIntArray(this.widthList);
        int[] heights = SpacingTable.parseIntArray(this.heightTable);
        this.baseRatio = SpacingTable.parseIntArray(this.ratioTable)[size];
        this.lineHeight = BarcodeConfig.scaleDimension(
                1,
                this.unit,
                widths[size],
                this.config.baseResolution
        );
        int spacing = this.lineSpacing;
        int spacingDots = BarcodeConfig.scaleDimension(
                this.unit,
                1,
                spacing,
                this.config.baseResolution
        );
        int dotsPerLine = this.convertToDots(this.paperWidth);
        int lineHeight = this.lineHeight;
        int lineHeightDots = BarcodeConfig.scaleDimension(
                this.unit,
                1,
                lineHeight,
                this.config.baseResolution
        );
        Math.round(102.0F / Float.valueOf((float) spacingDots).floatValue());
        this.computeOffset(heights[size]);
        adjustPosition(dotsPerLine, widths[0], lineHeightDots, spacingDots);
    }

    /**
     * Sends a 2-byte command only if capability bit 2 is set, else fails with code 106; while
     * buffering it is queued and adds the cost of operation type 10 once, otherwise it is written
     * at once.
     */
    public final void formFeed() throws PrinterException {
        if ((this.capabilities & 2) == 2) {
            byte[] data = new byte[2];
            data[0] = (byte)29;
            data[1] = (byte)12;
            if (this.buffering) {
                this.buffer.add(data);
                this.addElapsed(10, 1);
            } else {
                this.writeData(data);
            }
        } else {
            throw new PrinterException(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.", 0);
        }
    }

    /**
     * Mode 11 starts buffering and mode 12 flushes; any other value fails with code 106. Starting
     * keeps the existing buffer if buffering is already on. Flushing joins all non-null chunks in
     * order into one array, sends it with a single writeData, then stops buffering, empties the
     * buffer and zeroes elapsedTime. A PrinterException from the write passes through and leaves
     * buffer and flag untouched.
     */
    public final void setBufferMode(int mode) throws PrinterException {
        if (mode != 11 && mode != 12) {
            throw new PrinterException(106);
        }

        if (mode == 11) {
            try {
                if (!this.buffering) {
                    this.buffering = true;
                    this.buffer = new Vector();
                }
                return;
            } catch (Exception e) {
                // reported below
            }
        } else {
            if (mode != 12) {
                return;
            }

            try {
                // Flushing an empty buffer sends nothing but still resets the state below.
                int size = this.buffer.size();
                if (size > 0) {
                    Vector chunks = new Vector();
                    int totalLength = 0;

                    for (int index = 0; index < size; ++index) {
                        byte[] chunk = (byte[]) this.buffer.elementAt(index);
                        if (chunk != null) {
                            chunks.addElement(chunk);
                            totalLength += chunk.length;
                        }
                    }

                    // Example: chunks of 3 bytes, null and 5 bytes join into one 8-byte array.
                    byte[] joined = new byte[totalLength];
                    int position = 0;

                    for (int index = 0; index < chunks.size(); ++index) {
                        byte[] chunk = (byte[]) chunks.elementAt(index);
                        int offset = 0;
                        while (offset < chunk.length) {
                            joined[position] = chunk[offset];
                            ++offset;
                            ++position;
                        }
                    }

                    // The write happens before elapsedTime is cleared, so sendAndWait sizes its
                    // wait from the cost accumulated while buffering.
                    this.writeData(joined);
                }

                this.buffering = false;
                this.buffer.removeAllElements();
                this.elapsedTime = 0L;
                return;
            } catch (PrinterException e) {
                throw e;
            } catch (Exception e) {
                // reported below
            }
        }

        // Reached only when an unexpected exception was swallowed above; it is reported as code
        // 111.
        throw new PrinterException(111, "The device can not perform the requested operation", 0);
    }
}
