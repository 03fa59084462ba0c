/*
 * Turns marked-up receipt text, bitmaps and barcodes into ESC/POS-style printer command bytes,
 * either in a standard line mode (pageMode 0) or in a page mode (pageMode 1) that is built one
 * page line at a time. encodeText is the main entry: it writes a rotation command, the style-reset
 * prologue and the initialisation block, then walks the text character by character, tracks cursor
 * positions in dots and hands embedded tags to encodeControlCode. Standard-mode output collects in
 * mainBuffer; page-mode output goes to currentPage, which flushPage closes with a feed before
 * appending a fresh builder to pages. printItem wraps an image in a page-mode print area and picks
 * a strip, raster or graphics encoding for it. printerSettings and printerProfile must be assigned
 * before use, and for page mode so must positionCounts, pages and currentPage, because the
 * constructor sets only the driver, port, bitmap flag and mainBuffer.
 */
package app.printer;

import base.SpacingTable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import imaging.ImageData;

import encoding.ByteUtil;

import errors.PrinterException;

import port.PortConnection;

/**
 * All encoding state lives in public mutable fields, so one instance serves one job at a time.
 * Most methods both return bytes and change these fields, and later calls depend on what earlier
 * ones left behind.
 */
public final class ReceiptEncoder {
    /**
     * Horizontal character magnification in force: 1 or 2 from the double-size tag, or any value
     * from the width tag. encodeText multiplies each character's dot advance by it, and it is the
     * innermost key of positionCounts.
     */
    public int widthScale;
    /**
     * Extra dots that flushPage adds to the feed closing each page-mode line, except when a
     * barcode has just ended a text block.
     */
    public int bottomMargin;
    public int previousMode;
    /**
     * Width class of the character just encoded: ByteUtil.charWidthOf for code page 65001,
     * otherwise 2 for a multi-byte encoding and 1 for a single byte. Any value other than 1
     * doubles the dot advance, and it is one key level of positionCounts.
     */
    public int charWidth;
    /**
     * Measurement unit passed to BarcodeConfig.scaleDimension and BarcodeSpec whenever a layout
     * value is converted to dots.
     */
    public int unit;
    /**
     * Chooses the upside-down and rotation command pair that encodeText writes in standard mode;
     * 1, 257, 258 and 259 are the values it handles.
     */
    public int printMode;
    /**
     * Passed unchanged to every BarcodeSpec built for a barcode tag.
     */
    public String symbologyCodes;
    /**
     * Source of paper width, margins, font tables, code page, line settings and the ready, autoCut
     * and needsReset flags; read on almost every call, so it must be non-null.
     */
    public PrintDriver printerProfile;
    /**
     * Counts page-mode characters by font index, then groupKey, then charWidth, then heightScale,
     * then widthScale. flushPage reads the heightScale level to size the line feed and then
     * replaces the whole map with an empty one.
     */
    public HashMap positionCounts;
    /**
     * Second-level key under which encodeText files page-mode character counts.
     */
    public int groupKey;
    /**
     * Vertical character magnification, set by the double-size and height tags and reset to 1 at
     * the start of each text block; it becomes the fourth key level of positionCounts.
     */
    public int heightScale;
    /**
     * Standard-mode output target; encodeText and printItem append to it and return its contents.
     */
    public ByteBuilder mainBuffer = null;
    /**
     * Scales, resolutions, registered images, spliced buffers and timing weights; every dot
     * conversion reads it, so it must be set first.
     */
    public BarcodeConfig printerSettings = null;
    /**
     * Count of characters written since the last line break. A non-zero value means the current
     * line holds text, which the right-align tag, carriage returns and the cut tag each check.
     */
    public int pendingLineFeed = 0;
    /**
     * True when output sits at a line boundary (after a newline, a carriage return or most
     * commands) and false right after a printable character. Commands that need a fresh line
     * prepend a line feed only when it is false.
     */
    public boolean wasTextBlock = false;
    /**
     * 0 left, 1 centre, 2 right. Set by the alignment tags and reset by encodeText and the reset
     * tag; image and barcode placement and page-mode line positioning all follow it.
     */
    public int alignMode = 0;
    /**
     * Last width and height magnifications sent through characterSize. The width tag resends the
     * stored height and the height tag resends the stored width, so each keeps the other;
     * buildPrologue zeroes both.
     */
    public int charSizeWidth = 0;
    public int charSizeHeight = 0;
    /**
     * Receives the rotation-free prologue and initialisation commands when encodeText runs in page
     * mode.
     */
    public ByteBuilder pageBuffer = null;
    /**
     * Page-mode lines in order. flushPage writes the finished currentPage back into the last slot
     * and then adds the new builder, so the last entry is the one being filled.
     */
    public ArrayList pages = null;
    public ByteBuilder currentPage = null;
    /**
     * 0 for standard line mode and 1 for page mode. It decides whether bytes go to mainBuffer or
     * currentPage, whether cuts are emitted, and how feeds, images and barcodes are laid out.
     */
    public int pageMode = 0;
    /**
     * Set to 1 only while printItem builds an image and reset to 0 in its finally blocks. While it
     * is 1, images, barcodes and page lines get absolute position commands.
     */
    public int pageModeActive = 0;
    /**
     * Chunk index in currentPage that flushPage overwrites with the alignment position command for
     * the finished line.
     */
    public int pageItemCount = 0;
    /**
     * Horizontal position in dots within the current page-mode line; characters and tabs advance
     * it, and flushPage resets it to 0.
     */
    public int cursorX = 0;
    /**
     * Largest vertical extent recorded for the page so far, raised by lines, images and barcodes.
     */
    public int pageHeight = 0;
    /**
     * Horizontal position in dots within the current standard-mode line; every line break resets
     * it to 0.
     */
    public int cursorColumn = 0;
    /**
     * Column where a right-alignment placeholder was written on the current line, or 0 when none
     * is pending.
     */
    public int markPosition = 0;
    /**
     * Scaled dot width of text written after the placeholder. At the newline, this and
     * markPosition are subtracted from the paper width to fill the placeholder.
     */
    public int pendingAdjust = 0;
    /**
     * True while a barcode tag is being encoded; flushPage checks it together with wasTextBlock.
     */
    public boolean inBarcode = false;
    /**
     * Selected font. It indexes the widthList and heightTable arrays and is the top key of
     * positionCounts.
     */
    public int fontIndex = 0;
    /**
     * Usable width in dots, set by printItem from the margin table. It drives centring and right
     * alignment and page-mode line wrapping.
     */
    public int pageWidthDots = 0;
    /**
     * Charset name used to turn characters and barcode data into bytes.
     */
    public String encodingName = "";
    /**
     * Connection handed to each BarcodeCommandBuilder, together with isBitmapMode.
     */
    public PortConnection port = null;
    public boolean isBitmapMode;
    /**
     * Running time estimate built from printerSettings.unitValue by operation kind: 1 text bytes,
     * 2 line ends, 3 cut, 4 feed and cut, 5 barcode, 6 image bytes, 7 line feeds.
     */
    public long elapsedTime;
    public final PrinterDriver printerDriver;

    /**
     * Stores the driver, port and bitmap flag and creates an empty mainBuffer; every other
     * reference field stays null until a caller assigns it.
     */
    public ReceiptEncoder(PrinterDriver printerDriver, PortConnection portConnection, boolean bitmapMode) {
        this.isBitmapMode = false;
        this.elapsedTime = 0L;
        this.printerDriver = printerDriver;
        this.mainBuffer = new ByteBuilder();
        this.port = portConnection;
        this.isBitmapMode = bitmapMode;
    }

    public static byte[] concatBytes() {
        Vector vector = new Vector<>();
        byte[] bArr = new byte[0];
        int offset = 0;
        for (int i = 0; i < vector.size(); i++) {
            byte[] chunk = (byte[]) vector.elementAt(i);
            int k = 0;
            while (k < chunk.length) {
                bArr[offset] = chunk[k];
                k++;
                offset++;
            }
        }
        return bArr;
    }

    /**
     * Converts a value in the current unit to horizontal dots through
     * BarcodeConfig.scaleDimension, with maxDimension as the reference.
     */
    public final int toDotsX(int i) {
        BarcodeConfig settings = this.printerSettings;
        return BarcodeConfig.scaleDimension(this.unit, 1, i, settings.maxDimension);
    }

    public final int toDotsY(int i) {
        BarcodeConfig settings = this.printerSettings;
        return BarcodeConfig.scaleDimension(this.unit, 1, i, settings.baseResolution);
    }

    // ESC $ / ESC \ positioning for centred (1) or right (2) alignment
    public final byte[] absolutePositionCommand(int i) {
        // Writes ESC $ 0 0 to return to the left edge, then ESC \ with the offset low byte first.
        // With 576 dots of page width and a 200-dot line, centring gives (576-200)/2 = 188, bytes
        // 188 0, and right alignment gives 376, bytes 120 1. Left alignment or a width of zero or
        // less yields null, and flushPage then leaves its placeholder untouched.
        if (i > 0) {
            int align = this.alignMode;
            if (align == 1) {
                int i2 = (this.pageWidthDots - i) / 2;
                return new byte[]{27, 36, 0, 0, 27, 92, (byte) (i2 % 256), (byte) (i2 / 256)};
            }
            if (align == 2) {
                int i3 = this.pageWidthDots - i;
                return new byte[]{27, 36, 0, 0, 27, 92, (byte) (i3 % 256), (byte) (i3 / 256)};
            }
        }
        return null;
    }

    /**
     * Decodes one embedded tag starting at index i, returns its command bytes and stores in
     * iArr[0] how many characters the caller should skip. An optional decimal argument of up to
     * ten digits comes first, then the tag that picks the command. Alignment, scale, font and
     * cursor fields changed here persist for the following text.
     */
    public final byte[] encodeControlCode(String input, int i, int[] iArr) {
        try {
            ByteBuilder byteBuilder = new ByteBuilder();
            int length = input.length();
            int option = 1;
            int accumulator;
            boolean hasCommand;
            boolean hasDigits;
            int used;
            parse: {
                // The first stage either parses the numeric argument or handles an argument-free
                // style tag completely. hasCommand says whether the second stage must run, and
                // hasDigits whether accumulator came from the input rather than a default.
                if (i <= length - 1) {
                    if (input.charAt(i) >= '0' && input.charAt(i) <= '9') {
                        try {
                            int index = i;
                            accumulator = 0;
                            // Reads at most ten consecutive digits. For example, "12" at i gives
                            // accumulator 12 and used 3 (the digits plus one), and moves i to the
                            // first non-digit, where the second stage matches the command tag.
                            for (; index < i + 10 && index < input.length(); index++) {
                                int digit = input.charAt(index);
                                if (digit < 48 || digit > 57) {
                                    break;
                                }
                                digit -= 48;
                                accumulator = digit + accumulator * 10;
                            }
                            hasCommand = true;
                            hasDigits = true;
                            used = index - i + 1;
                            i = index;
                        } catch (Throwable parseError) {
                            // A failure while scanning digits consumes one character and returns
                            // whatever was built, which is nothing.
                            iArr[0] = 1;
                            return byteBuilder.toByteArray();
                        }
                    } else {
                        // The argument-free tags are tested in this fixed order, so the first
                        // match wins. Each sets used to its own length and emits at most one style
                        // command.
                        if (!input.startsWith("", i)) {
                            if (!input.startsWith("", i)) {
                                if (input.startsWith("", i)) {
                                    byte[] bArr;
                                    // Emits the three-byte ESC G command with a zero parameter,
                                    // the same one buildPrologue sends.
                                    switch (printerDriver.family) {
                                        case 22:
                                            bArr = new byte[3];
                                            bArr[0] = 27;
                                            bArr[1] = 71;
                                            break;
                                        default:
                                            bArr = new byte[3];
                                            bArr[0] = 27;
                                            bArr[1] = 71;
                                            break;
                                    }
                                    byteBuilder.appendChunk(bArr);
                                    used = 4;
                                } else if (input.startsWith("", i)) {
                                    used = 3;
                                } else if (!input.startsWith("", i)) {
                                    if (!input.startsWith("", i)) {
                                        if (input.startsWith("", i)) {
                                            byte[] bArr;
                                            // Emits the three-byte GS B command with a zero
                                            // parameter, also part of buildPrologue.
                                            switch (printerDriver.family) {
                                                case 22:
                                                    bArr = new byte[3];
                                                    bArr[0] = 29;
                                                    bArr[1] = 66;
                                                    break;
                                                default:
                                                    bArr = new byte[3];
                                                    bArr[0] = 29;
                                                    bArr[1] = 66;
                                                    break;
                                            }
                                            byteBuilder.appendChunk(bArr);
                                            used = 5;
                                        } else if (!input.startsWith("", i)) {
                                            if (input.startsWith("", i)) {
                                                used = 5;
                                            } else if (!input.startsWith("", i)) {
                                                if (!input.startsWith("", i)) {
                                                    if (input.startsWith("", i)) {
                                                        // Centres the following lines through the driver and
                                                        // records alignMode 1, which image and barcode
                                                        // placement later read.
                                                        byteBuilder.appendChunk(printerDriver.alignCenter());
                                                        this.alignMode = 1;
                                                        used = 3;
                                                    } else if (input.startsWith("", i)) {
                                                        // Printer-side alignment cannot move text already on
                                                        // the current standard-mode line. So an ESC \ 0 0
                                                        // placeholder is written and the column remembered,
                                                        // and encodeText's newline handler patches it with
                                                        // the gap that pushes the rest of the line to the
                                                        // right edge.
                                                        if (this.pendingLineFeed != 0 && this.pageMode != 1) {
                                                            byte[] bArr = new byte[4];
                                                            bArr[0] = 27;
                                                            bArr[1] = 92;
                                                            byteBuilder.appendChunk(bArr);
                                                            this.markPosition = this.cursorColumn;
                                                            this.pendingAdjust = 0;
                                                        } else {
                                                            byteBuilder.appendChunk(printerDriver.alignRight());
                                                        }
                                                        this.alignMode = 2;
                                                        used = 3;
                                                    } else {
                                                        // A tag not matched by any earlier test is treated
                                                        // as an argument-free command that consumes one
                                                        // character.
                                                        if (!input.startsWith("", i)) {
                                                            used = 1;
                                                            accumulator = 0;
                                                            hasCommand = true;
                                                            hasDigits = false;
                                                            break parse;
                                                        }
                                                        // Resets all character styles through buildPrologue
                                                        // and returns alignment and both scales to their
                                                        // defaults.
                                                        byteBuilder.appendChunk(buildPrologue());
                                                        this.alignMode = 0;
                                                        this.widthScale = 1;
                                                        this.heightScale = 1;
                                                        used = 2;
                                                    }
                                                } else {
                                                    used = 5;
                                                }
                                            } else {
                                                used = 4;
                                            }
                                        } else {
                                            used = 4;
                                        }
                                    } else {
                                        byteBuilder.appendChunk(printerDriver.reverseOn());
                                        used = 4;
                                    }
                                } else {
                                    used = 4;
                                }
                            } else {
                                byteBuilder.appendChunk(printerDriver.boldOn());
                                used = 3;
                            }
                        } else {
                            used = 3;
                        }
                        accumulator = 0;
                        hasCommand = false;
                        hasDigits = false;
                    }
                } else {
                    // At or past the end of input nothing is parsed; the second stage still runs,
                    // with no argument and one character consumed.
                    used = 1;
                    accumulator = 0;
                    hasCommand = true;
                    hasDigits = false;
                }
            }
            command: {
                // The second stage matches the command tag at i, which now points past any digits,
                // and adds that tag's length to used.
                if (hasCommand) {
                    apply: {
                        if (input.startsWith("", i)) {
                            // Cuts are not emitted in page mode: the tag and its argument are only
                            // skipped.
                            if (this.pageMode != 0) {
                                iArr[0] = used + 1;
                                return byteBuilder.toByteArray();
                            }
                            // A missing argument or one above 100 becomes 100 before it is passed
                            // to the driver's cut.
                            if (!hasDigits || accumulator > 100) {
                                accumulator = 100;
                            }
                            used++;
                            // A line holding unterminated text is ended first so it prints before
                            // the cut.
                            if (this.pendingLineFeed != 0) {
                                byteBuilder.appendChunk("\n".getBytes());
                                this.pendingLineFeed = 0;
                            }
                            byteBuilder.appendChunk(printerDriver.cut(accumulator));
                            this.elapsedTime += this.printerSettings.unitValue(3, 1);
                        } else if (!input.startsWith("", i)) {
                            if (input.startsWith("", i)) {
                                // Sends a zero-dot feed and then a cut, using the same 100 clamp
                                // on the amount.
                                int amount = !hasDigits || accumulator > 100 ? 100 : accumulator;
                                used += 2;
                                byteBuilder.appendChunk(printerDriver.feedDots(0));
                                byteBuilder.appendChunk(printerDriver.cut(amount));
                            } else if (input.startsWith("", i)) {
                                used++;
                                // This tag prints a registered image. If the profile has a line
                                // count, standard mode with printMode other than 257 or 258
                                // instead prints and feeds accumulator lines; page mode proceeds
                                // to the image only when the argument is 21, and every other case
                                // consumes three characters and stops.
                                PrintDriver profile = this.printerProfile;
                                if (profile.lineCount != 0) {
                                    int mode = this.pageMode;
                                    if (mode != 1 || accumulator != 21) {
                                        if (mode != 1) {
                                            int profileMode = profile.printMode;
                                            if (profileMode != 258 && profileMode != 257) {
                                                if (!this.wasTextBlock) {
                                                    byteBuilder.appendChunk(printerDriver.lineFeed());
                                                }
                                                int lineCount = this.printerProfile.lineCount;
                                                byteBuilder.appendChunk(printerDriver.printAndFeedLines(accumulator, lineCount));
                                                this.elapsedTime += this.printerSettings.unitValue(7, 1);
                                                this.pendingLineFeed = 0;
                                                break apply;
                                            }
                                        }
                                        iArr[0] = 3;
                                        return byteBuilder.toByteArray();
                                    }
                                }
                                // Image numbers must be positive. Numbers above
                                // printerSettings.maxRegister are refused unless they are 900 or
                                // more, and numbers missing from the elements map emit only the
                                // surrounding zero feeds.
                                if (accumulator <= 0) {
                                    iArr[0] = 3;
                                    return byteBuilder.toByteArray();
                                }
                                BarcodeConfig settings = this.printerSettings;
                                if (accumulator > settings.maxRegister && accumulator < 900) {
                                    iArr[0] = 3;
                                    return byteBuilder.toByteArray();
                                }
                                if (settings.elements.containsKey(new Integer(accumulator))) {
                                    PrintItem printItem = (PrintItem) this.printerSettings.elements.get(new Integer(accumulator));
                                    byteBuilder.appendChunk(this.printerSettings.renderer.feedDots(0));
                                    // In page mode the current line is flushed first, so the image
                                    // starts a new page line. Afterwards the position returns to
                                    // the left edge, and pageHeight grows to cover the image width
                                    // times horizontalScale.
                                    if (this.pageMode == 1) {
                                        flushPage();
                                        int left;
                                        // An empty line passes the default left position to
                                        // buildBitmapCommand. That position is used only when
                                        // neither alignMode nor the item's alignOffset places the
                                        // image.
                                        if (this.positionCounts.size() == 0) {
                                            left = toDotsX(0);
                                        } else {
                                            left = 0;
                                        }
                                        byte[] bitmapCommand = buildBitmapCommand(left, printItem);
                                        byteBuilder.appendChunk(bitmapCommand);
                                        this.elapsedTime += this.printerSettings.unitValue(6, bitmapCommand == null ? 0 : bitmapCommand.length);
                                        byte[] resetPosition = new byte[8];
                                        resetPosition[0] = 27;
                                        resetPosition[1] = 36;
                                        resetPosition[4] = 27;
                                        resetPosition[5] = 92;
                                        byteBuilder.appendChunk(resetPosition);
                                        int itemWidth = this.printerSettings.horizontalScale * printItem.widthDots;
                                        if (this.pageHeight < itemWidth) {
                                            this.pageHeight = itemWidth + 1;
                                        }
                                    } else {
                                        // In standard mode, any open line is ended first and the
                                        // image is sent as the profile's raster data.
                                        if (!this.wasTextBlock) {
                                            byteBuilder.appendChunk(printerDriver.lineFeed());
                                        }
                                        byte[] rasterData = this.printerProfile.buildRasterDataAlt(printItem, true);
                                        byteBuilder.appendChunk(rasterData);
                                        this.elapsedTime += this.printerSettings.unitValue(6, rasterData.length);
                                    }
                                    byteBuilder.appendChunk(this.printerSettings.renderer.feedDots(0));
                                }
                                this.pendingLineFeed = 0;
                            } else if (input.startsWith("", i)) {
                                // Feeds lines, 1 by default. In page mode the flush itself
                                // accounts for one line, so only accumulator - 1 lines go into the
                                // current page before flushPage.
                                used += 2;
                                if (!hasDigits) {
                                    accumulator = 1;
                                }
                                if (accumulator > 10000) {
                                    accumulator = 9999;
                                }
                                if (this.pageMode == 0) {
                                    byteBuilder.appendChunk(printerDriver.feedLines(accumulator));
                                } else {
                                    int lines = accumulator - 1;
                                    if (lines > 0) {
                                        this.currentPage.appendChunk(printerDriver.feedLines(lines));
                                    }
                                    flushPage();
                                }
                                this.pendingLineFeed = 0;
                            } else {
                                if (input.startsWith("", i)) {
                                    used += 2;
                                    if (!hasDigits) {
                                        accumulator = 1;
                                    }
                                    // Feeds accumulator units converted to dots and scaled by
                                    // verticalScale, in steps of at most 255 dots because each
                                    // feed carries a single byte. For example, 600 dots become two
                                    // 255-dot feeds and one of 90.
                                    int dots = toDotsY(accumulator > 10000 ? 9999 : accumulator);
                                    int total = this.printerSettings.verticalScale * dots;
                                    int fullSteps = total / 255;
                                    for (int k = 0; k < fullSteps; k++) {
                                        byteBuilder.appendChunk(printerDriver.feedDots(255));
                                    }
                                    byteBuilder.appendChunk(printerDriver.feedDots(total - fullSteps * 255));
                                    this.pendingLineFeed = 0;
                                    this.wasTextBlock = true;
                                    break command;
                                }
                                if (!input.startsWith("", i)) {
                                    if (input.startsWith("", i)) {
                                        // Copies raw text: the accumulator characters after the
                                        // tag are written as bytes in the platform default
                                        // charset. The count defaults to 1, is capped at 999 and
                                        // is cut back to what remains of the input; used covers
                                        // the tag plus the copied characters.
                                        if (!hasDigits) {
                                            accumulator = 1;
                                        } else if (accumulator > 999) {
                                            accumulator = 999;
                                        }
                                        if (input.length() <= i + accumulator) {
                                            accumulator = input.length() - 1 - i;
                                        }
                                        used += accumulator + 1;
                                        if (accumulator > 0) {
                                            int start = i + 1;
                                            byteBuilder.appendChunk(input.substring(start, accumulator + start).getBytes());
                                        }
                                        break command;
                                    }
                                    if (!input.startsWith("", i)) {
                                        if (input.startsWith("", i)) {
                                            // Selecting a font needs an argument. 0 and 1 choose
                                            // font 0, 2 keeps font 1, 3 chooses font 2, and any
                                            // other value throws; the choice is also stored in
                                            // fontIndex and in the profile's font size.
                                            if (!hasDigits) {
                                                iArr[0] = 1;
                                                return byteBuilder.toByteArray();
                                            }
                                            if (accumulator == 0 || accumulator == 1) {
                                                option = 0;
                                            } else if (accumulator != 2) {
                                                if (accumulator != 3) {
                                                    throw new PrinterException("The input value is wrong.");
                                                }
                                                option = 2;
                                            }
                                            this.fontIndex = option;
                                            used += 2;
                                            byteBuilder.appendChunk(printerDriver.selectFont(option));
                                            this.printerProfile.setFontSize(option);
                                            break command;
                                        }
                                        // Underline uses the argument as its style, or 1 when none
                                        // was given.
                                        if (input.startsWith("", i)) {
                                            used += 2;
                                            int style = hasDigits ? accumulator : option;
                                            byteBuilder.appendChunk(printerDriver.underline(style));
                                            break command;
                                        }
                                        // The second colour turns on with no argument or with 2,
                                        // and off for any other value.
                                        if (input.startsWith("", i)) {
                                            used += 2;
                                            if (!hasDigits) {
                                                byteBuilder.appendChunk(printerDriver.secondColorOn());
                                                break command;
                                            }
                                            if (accumulator != 2) {
                                                byteBuilder.appendChunk(printerDriver.secondColorOff());
                                                break command;
                                            }
                                            byteBuilder.appendChunk(printerDriver.secondColorOn());
                                            break command;
                                        }
                                        if (!input.startsWith("", i)) {
                                            // Double size maps 1 to normal, 2 to double width, 3
                                            // to double height and 4 to both, updating widthScale
                                            // and heightScale for cursor tracking. Any other
                                            // value, including no argument (accumulator 0),
                                            // consumes one character and emits nothing.
                                            if (input.startsWith("", i)) {
                                                used++;
                                                int heightScale;
                                                if (accumulator != 1) {
                                                    heightScale = 2;
                                                    if (accumulator != 2) {
                                                        if (accumulator == 3) {
                                                            this.heightScale = 2;
                                                            this.widthScale = 1;
                                                        } else {
                                                            if (accumulator != 4) {
                                                                iArr[0] = 1;
                                                                return byteBuilder.toByteArray();
                                                            }
                                                            this.widthScale = 2;
                                                            this.heightScale = 2;
                                                            option = 2;
                                                        }
                                                    } else {
                                                        this.widthScale = 2;
                                                        this.heightScale = 1;
                                                        heightScale = 1;
                                                        option = 2;
                                                    }
                                                } else {
                                                    this.widthScale = 1;
                                                    this.heightScale = 1;
                                                    heightScale = 1;
                                                }
                                                byteBuilder.appendChunk(printerDriver.doubleSize(option, heightScale));
                                                break command;
                                            }
                                            // Width magnification sends the new width with the
                                            // stored height, so an earlier height tag stays in
                                            // effect.
                                            if (input.startsWith("", i)) {
                                                used += 2;
                                                if (hasDigits) {
                                                    option = accumulator;
                                                }
                                                byteBuilder.appendChunk(printerDriver.characterSize(option, this.charSizeHeight));
                                                this.charSizeWidth = option;
                                                this.widthScale = option;
                                                break command;
                                            }
                                            // Height magnification sends the stored width with the
                                            // new height, so an earlier width tag stays in effect.
                                            if (input.startsWith("", i)) {
                                                used += 2;
                                                if (hasDigits) {
                                                    option = accumulator;
                                                }
                                                byteBuilder.appendChunk(printerDriver.characterSize(this.charSizeWidth, option));
                                                this.charSizeHeight = option;
                                                this.heightScale = option;
                                                break command;
                                            }
                                            // A tag matched by none of the tests above still
                                            // counts two characters.
                                            if (!input.startsWith("", i)) {
                                                break command;
                                            }
                                        }
                                        used += 2;
                                        break command;
                                    }
                                    // For a barcode, accumulator is the length of the
                                    // specification text after the tag (default 1, capped at 999).
                                    // The bytes are built in a separate builder, so a failure
                                    // drops the whole barcode while used still skips its text.
                                    this.inBarcode = true;
                                    if (!hasDigits) {
                                        accumulator = 1;
                                    } else if (accumulator > 999) {
                                        accumulator = 999;
                                    }
                                    ByteBuilder byteBuilder2 = new ByteBuilder();
                                    barcode: {
                                        try {
                                            // Barcodes are refused when the profile's autoCut flag
                                            // is off, and symbology 201 is refused after parsing;
                                            // both refusals end in the catch below.
                                            if (!this.printerProfile.autoCut) {
                                                throw new PrinterException("Barcode is not supported.");
                                            }
                                            BarcodeSpec spec = new BarcodeSpec(this.symbologyCodes, this.unit, this.printerSettings);
                                            spec.parse(input.substring(i + 1, i + accumulator + 1));
                                            if (spec.symbologyId == 201) {
                                                throw new PrinterException("PDF417 is not supported.");
                                            }
                                            if (!this.wasTextBlock && this.pageMode == 0) {
                                                byteBuilder.appendChunk(printerDriver.lineFeed());
                                            }
                                            // In standard mode the spec's eccLevel picks the
                                            // placement: -1 left, -2 centre, -3 right, and zero or
                                            // more a left margin of that size.
                                            if (this.pageMode == 0) {
                                                int placement = spec.eccLevel;
                                                if (placement == -1) {
                                                    byteBuilder2.appendChunk(this.printerSettings.renderer.alignLeft());
                                                } else if (placement == -2) {
                                                    byteBuilder2.appendChunk(this.printerSettings.renderer.alignCenter());
                                                } else if (placement == -3) {
                                                    byteBuilder2.appendChunk(this.printerSettings.renderer.alignRight());
                                                } else if (placement >= 0) {
                                                    byteBuilder2.appendChunk(this.printerSettings.renderer.leftMargin(placement));
                                                }
                                            }
                                            // Per-font value from widthList, used as the line
                                            // advance around barcodes in page mode.
                                            int charHeight = SpacingTable.parseIntArray(this.printerProfile.widthList)[this.fontIndex];
                                            if (spec.symbologyId != 204) {
                                                // In page mode, a barcode whose moduleWidth exceeds
                                                // that value is preceded by a feed of the
                                                // difference.
                                                if (this.pageMode == 1) {
                                                    int gap = spec.moduleWidth - charHeight;
                                                    if (gap > 0) {
                                                        byteBuilder2.appendChunk(new byte[]{27, 74, (byte) gap});
                                                    }
                                                }
                                                if (this.pageMode == 1 && spec.mode % 48 == 1) {
                                                    byteBuilder2.appendChunk(new byte[]{});
                                                }
                                            }
                                            BarcodeCommandBuilder barcodeCommandBuilder = new BarcodeCommandBuilder(this.port, this.isBitmapMode);
                                            int symbology = spec.symbologyId;
                                            if (symbology == 204) {
                                                barcodeCommandBuilder.queryBarcodeWidth(spec.data.getBytes(this.encodingName), spec.data.getBytes(this.encodingName).length, spec.columns);
                                                if (this.pageMode == 1) {
                                                    byteBuilder2.writeUnsignedByte(29);
                                                    byteBuilder2.writeChar('\\');
                                                    charHeight -= 11;
                                                    char offset = (char) -charHeight;
                                                    byteBuilder2.writeUnsignedByte(offset % 256);
                                                    byteBuilder2.writeUnsignedByte(offset / 256);
                                                }
                                                byte[] bytes = spec.data.getBytes(this.encodingName);
                                                int byteLength = spec.data.getBytes(this.encodingName).length;
                                                int columns = spec.columns;
                                                BarcodeCommandBuilder.validateBarcodeArgs(bytes, byteLength, columns);
                                                throw null;
                                            }
                                            byte[] barcodeCommand = barcodeCommandBuilder.buildBarcodeCommand(spec.data, symbology, spec.moduleWidth, spec.columns, spec.mode, this.fontIndex);
                                            // While an image page is active, a positive eccLevel
                                            // becomes an absolute left position in dots, written
                                            // as ESC $ 0 0 then ESC \ low byte first.
                                            if (this.pageModeActive == 1) {
                                                int placement = spec.eccLevel;
                                                int left;
                                                if (placement != -2 && placement != -3 && placement > 0) {
                                                    left = toDotsX(placement);
                                                } else {
                                                    left = 0;
                                                }
                                                if (left != 0) {
                                                    byte[] position = new byte[8];
                                                    position[0] = 27;
                                                    position[1] = 36;
                                                    position[4] = 27;
                                                    position[5] = 92;
                                                    position[6] = (byte) (left % 256);
                                                    position[7] = (byte) (left / 256);
                                                    byteBuilder2.appendChunk(position);
                                                }
                                            }
                                            byteBuilder2.appendChunk(barcodeCommand);
                                            // After a page-mode barcode, the line advances by the
                                            // per-font value, pageHeight grows to the barcode
                                            // height plus one, and the line is flushed.
                                            if (this.pageMode == 1) {
                                                byteBuilder2.appendChunk(new byte[]{27, 74, (byte) charHeight});
                                                int barcodeHeight = barcodeCommandBuilder.barcodeDots;
                                                if (this.pageHeight < barcodeHeight) {
                                                    this.pageHeight = barcodeHeight + 1;
                                                }
                                                flushPage();
                                            }
                                            if (this.pageMode == 1 && spec.mode % 48 == 2) {
                                                byteBuilder2.appendChunk(new byte[]{});
                                            }
                                            // Restores text alignment from alignMode and a zero
                                            // left margin, so text after the barcode is not placed
                                            // like the barcode.
                                            int align = this.alignMode;
                                            if (align == 0) {
                                                byteBuilder2.appendChunk(this.printerSettings.renderer.alignLeft());
                                            } else if (align == 1) {
                                                byteBuilder2.appendChunk(this.printerSettings.renderer.alignCenter());
                                            } else if (align == 2) {
                                                byteBuilder2.appendChunk(this.printerSettings.renderer.alignRight());
                                            }
                                            byteBuilder2.appendChunk(this.printerSettings.renderer.leftMargin(0));
                                        } catch (Exception e) {
                                            // Any exception, including the refusals above, drops
                                            // the barcode bytes and clears inBarcode; elapsedTime
                                            // is then not charged.
                                            this.inBarcode = false;
                                            break barcode;
                                        }
                                        byteBuilder.appendChunk(byteBuilder2.toByteArray());
                                        this.elapsedTime += this.printerSettings.unitValue(5, 1);
                                    }
                                    used += accumulator + 1;
                                    this.inBarcode = false;
                                } else {
                                    used += 2;
                                    this.pendingLineFeed = 0;
                                }
                            }
                        } else {
                            // Feed-and-cut is skipped in page mode. Otherwise it ends any open
                            // line and passes the amount, clamped to 100, to the driver.
                            if (this.pageMode != 0) {
                                iArr[0] = used + 2;
                                return byteBuilder.toByteArray();
                            }
                            if (!hasDigits || accumulator > 100) {
                                accumulator = 100;
                            }
                            used += 2;
                            if (!this.wasTextBlock) {
                                byteBuilder.appendChunk(printerDriver.lineFeed());
                            }
                            byteBuilder.appendChunk(printerDriver.feedAndCut(accumulator));
                            this.elapsedTime += this.printerSettings.unitValue(4, 1);
                        }
                    }
                    // Commands leave a line boundary, so the next command does not prepend another
                    // line feed.
                    this.wasTextBlock = true;
                }
            }
            iArr[0] = used;
            return byteBuilder.toByteArray();
        } catch (Throwable undeclared) {
            // Rethrows any failure, including a checked PrinterException, even though the method
            // has no throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Encodes one text block; flush seeds wasTextBlock, so true means the block starts at a line
     * boundary. In standard mode every byte goes to mainBuffer, whose contents are returned. In
     * page mode the setup goes to pageBuffer and the characters to currentPage, which flushPage
     * rolls into pages. Alignment is reset to left at the start.
     */
    public final byte[] encodeText(String text, boolean flush) throws PrinterException {
        this.alignMode = 0;
        this.wasTextBlock = flush;
        // Paper width in dots; crossing it in standard mode charges an extra line end to
        // elapsedTime.
        int lineWidth = toDotsX(this.printerProfile.paperWidth);
        StringBuffer stringBuffer = new StringBuffer(text);
        PrintDriver profile = this.printerProfile;
        boolean needsReset = profile.needsReset;
        ByteBuilder out = this.mainBuffer;
        // needsReset is one-shot: it is cleared here and, in standard mode, a line feed closes
        // whatever the previous block left open.
        if (needsReset) {
            profile.needsReset = false;
            if (this.pageMode == 0) {
                out.appendChunk(printerDriver.lineFeed());
            }
        }
        int mode = this.pageMode;
        if (mode == 0) {
            this.fontIndex = this.printerProfile.fontIndex;
        }
        // In standard mode, writes ESC { and ESC V with their arguments appended as ASCII digits:
        // printMode 1 gives 0 and 0, 257 gives 0 and 1, 258 gives 1 and 1, and 259 gives 1 and 0.
        if (mode == 0) {
            int i2 = this.printMode;
            int i3 = printerDriver.family;
            byte[] bArr = null;
            select: switch (i3) {
                case 22: {
                    byte[] upsideDown = {27, 123};
                    byte[] rotate = {27, 86};
                    String command;
                    if (i2 != 1) {
                        switch (i2) {
                            case 257:
                                command = new String(upsideDown) + 0 + new String(rotate) + 1;
                                break;
                            case 258:
                                command = new String(upsideDown) + 1 + new String(rotate) + 1;
                                break;
                            case 259:
                                command = new String(upsideDown) + 1 + new String(rotate) + 0;
                                break;
                            default:
                                break select;
                        }
                    } else {
                        command = new String(upsideDown) + 0 + new String(rotate) + 0;
                    }
                    bArr = command.getBytes();
                    break;
                }
                default: {
                    byte[] upsideDown = {27, 123};
                    byte[] rotate = {27, 86};
                    String command;
                    if (i2 != 1) {
                        switch (i2) {
                            case 257:
                                command = new String(upsideDown) + 0 + new String(rotate) + 1;
                                break;
                            case 258:
                                command = new String(upsideDown) + 1 + new String(rotate) + 1;
                                break;
                            case 259:
                                command = new String(upsideDown) + 1 + new String(rotate) + 0;
                                break;
                            default:
                                break select;
                        }
                    } else {
                        command = new String(upsideDown) + 0 + new String(rotate) + 0;
                    }
                    bArr = command.getBytes();
                    break;
                }
            }
            out.appendChunk(bArr);
        }
        // Every block starts from default styles, then gets the profile's spacing, font, code page
        // and colour set. The target is mainBuffer in standard mode and pageBuffer in page mode.
        if (this.pageMode == 0) {
            out.appendChunk(buildPrologue());
        } else {
            this.pageBuffer.appendChunk(buildPrologue());
        }
        if (this.pageMode == 0) {
            out.appendChunk(concatBytes());
        } else {
            this.pageBuffer.appendChunk(concatBytes());
        }
        if (this.pageMode == 0) {
            out.appendChunk(buildInitCommands());
        } else {
            this.pageBuffer.appendChunk(buildInitCommands());
        }
        int length = stringBuffer.length();
        // Both scales restart at 1 because the prologue has just cancelled any magnification.
        this.widthScale = 1;
        this.heightScale = 1;
        // len adds up the output bytes plus eight for each tab and feeds the text timing estimate
        // at the end.
        int len = 0;
        for (int i4 = 0; i4 < length; i4++) {
            char charAt = stringBuffer.charAt(i4);
            int codePointAt = stringBuffer.codePointAt(i4);
            if (charAt == '\n') {
                // In page mode, a newline that follows another newline is written raw, which gives
                // an empty line, and every newline flushes the page line.
                if (this.pageMode == 1 && i4 > 0 && stringBuffer.charAt(i4 - 1) == charAt) {
                    this.currentPage.writeChar(charAt);
                }
                if (this.pageMode == 0) {
                    // A pending right-alignment placeholder is filled here. With a 576-dot paper
                    // width, a mark at 100 and 200 dots of text after it, the gap is 276 and the
                    // placeholder becomes ESC \ 20 1; the backward search finds the newest
                    // placeholder.
                    if (this.markPosition != 0) {
                        int gap = toDotsX(this.printerProfile.paperWidth) - this.markPosition - this.pendingAdjust;
                        if (gap > 0) {
                            // fill in the right-alignment placeholder emitted for this line
                            for (int size = out.chunks.size() - 1; size >= 0; size--) {
                                Vector chunks = out.chunks;
                                byte[] chunk = (byte[]) chunks.elementAt(size);
                                if (chunk.length == 4 && chunk[0] == 27 && chunk[1] == 92 && chunk[2] == 0 && chunk[3] == 0) {
                                    chunks.set(size, new byte[]{27, 92, (byte) (gap % 256), (byte) (gap / 256)});
                                    break;
                                }
                            }
                            this.pendingAdjust = 0;
                            this.markPosition = 0;
                        }
                    }
                    out.appendChunk("\n".getBytes());
                } else {
                    flushPage();
                }
                this.pendingLineFeed = 0;
                this.cursorColumn = 0;
                // A '\r' right after '\n' is skipped, so CRLF counts as a single break.
                if (i4 < length - 1) {
                    int nextIndex = i4 + 1;
                    if (stringBuffer.charAt(nextIndex) == '\r') {
                        i4 = nextIndex;
                    }
                }
                this.wasTextBlock = true;
                this.elapsedTime += this.printerSettings.unitValue(2, 1);
            } else if (charAt == '\r') {
                // A lone carriage return ends a line that has text by writing a newline and the
                // style reset, which cancels styles for the rest of the block. A carriage return
                // followed by '\n' is left to the newline.
                if (this.pendingLineFeed != 0 && (i4 >= length - 1 || stringBuffer.charAt(i4 + 1) != '\n')) {
                    if (this.pageMode == 0) {
                        out.appendChunk("\n".getBytes());
                    } else {
                        this.currentPage.appendChunk("\n".getBytes());
                    }
                    if (this.pageMode == 0) {
                        out.appendChunk(buildPrologue());
                    } else {
                        this.currentPage.appendChunk(buildPrologue());
                    }
                    this.pendingLineFeed = 0;
                    this.cursorColumn = 0;
                }
                this.wasTextBlock = true;
            } else if (charAt == '\t') {
                // A tab advances to the next multiple of eight times the heightTable value for the
                // font. With a value of 12 the stops are 96 dots apart, so column 100 moves to
                // 192; len counts the tab as eight.
                int i5 = SpacingTable.parseIntArray(this.printerProfile.heightTable)[this.fontIndex];
                if (this.pageMode == 0) {
                    this.cursorColumn = (this.cursorColumn / (i5 << 3) + 1) * i5 << 3;
                    out.appendChunk("\t".getBytes());
                } else {
                    this.cursorX = (this.cursorX / (i5 << 3) + 1) * i5 << 3;
                    this.currentPage.appendChunk("\t".getBytes());
                }
                len += 8;
            } else {
                int insertAt;
                StringBuffer insertion;
                // Two tag prefixes splice printerSettings.lowBuffer or highBuffer text four
                // characters ahead. i4 then moves three and the loop adds one, so scanning resumes
                // at the start of the spliced text, which is encoded like the rest.
                if (stringBuffer.toString().startsWith("", i4)) {
                    insertAt = i4 + 4;
                    insertion = this.printerSettings.lowBuffer;
                } else if (!stringBuffer.toString().startsWith("", i4)) {
                    if (stringBuffer.toString().startsWith("", i4)) {
                        // Control tag: its body starts two characters in, and the count returned
                        // in iArr plus the loop increment move past it. The current position is
                        // passed so the tag can emit into the right target.
                        int[] iArr = new int[1];
                        if (this.pageMode == 0) {
                            out.appendChunk(encodeControlCode(stringBuffer.toString(), i4 + 2, iArr));
                        } else {
                            this.currentPage.appendChunk(encodeControlCode(stringBuffer.toString(), i4 + 2, iArr));
                        }
                        i4 += iArr[0];
                        continue;
                    }
                    // Printable character: its base advance comes from heightTable for the current
                    // font.
                    int i6 = SpacingTable.parseIntArray(this.printerProfile.heightTable)[this.fontIndex];
                    int charCount = i4;
                    try {
                        byte[] bytes = String.format("", Integer.valueOf(codePointAt)).getBytes(this.encodingName);
                        // charCount points at the last char of the code point, so a surrogate pair
                        // advances as one character.
                        charCount = Character.charCount(codePointAt) - 1 + i4;
                        if (this.printerProfile.codePage == 65001) {
                            this.charWidth = ByteUtil.charWidthOf(bytes);
                        } else if (bytes.length > 1) {
                            this.charWidth = 2;
                        } else {
                            this.charWidth = 1;
                        }
                        int i7;
                        // Dot advance: the table value plus one spacing for width class 1, or
                        // twice both for any other class.
                        if (this.charWidth != 1) {
                            i7 = toDotsX(0) + toDotsX(0) + (i6 << 1);
                        } else {
                            i7 = i6 + toDotsX(0);
                        }
                        if (this.pageMode != 1) {
                            int column = this.cursorColumn;
                            // In standard mode the column grows by the scaled advance, and
                            // reaching the paper width charges one line end.
                            if ((this.cursorColumn = this.widthScale * i7 + column) >= lineWidth) {
                                this.elapsedTime += this.printerSettings.unitValue(2, 1);
                            }
                            // Falling back before the placeholder column cancels the pending right
                            // alignment. After it, each character adds its scaled width to
                            // pendingAdjust.
                            if (this.cursorColumn < this.markPosition) {
                                this.pendingAdjust = 0;
                                this.markPosition = 0;
                            }
                            if (this.markPosition > 0) {
                                this.pendingAdjust = i7 * this.widthScale + this.pendingAdjust;
                            }
                        } else {
                            int i9 = this.widthScale * i7 + this.cursorX;
                            // In page mode, a character that would pass pageWidthDots flushes the
                            // line and starts the next line with its own width.
                            if (i9 > this.pageWidthDots) {
                                flushPage();
                                this.cursorX = i7 * this.widthScale;
                            } else {
                                this.cursorX = i9;
                            }
                            // count characters per font, group, width class, row scale and column scale
                            try {
                                new HashMap<>();
                                HashMap hashMap = new HashMap<>();
                                HashMap hashMap2 = new HashMap<>();
                                HashMap hashMap3 = new HashMap<>();
                                // Walks down the nested levels, creating each missing level with a
                                // count of 1, and increments the count when the full path exists.
                                // Any failure is rethrown as PrinterException 106.
                                HashMap hashMap5 = (HashMap) this.positionCounts.get(this.fontIndex);
                                if (hashMap5 == null) {
                                    hashMap3.put(this.widthScale, 1);
                                    hashMap2.put(this.heightScale, hashMap3);
                                    hashMap.put(this.charWidth, hashMap2);
                                    HashMap hashMap6 = new HashMap<>();
                                    hashMap6.put(this.groupKey, hashMap);
                                    this.positionCounts.put(this.fontIndex, hashMap6);
                                } else {
                                    HashMap hashMap7 = (HashMap) hashMap5.get(this.groupKey);
                                    if (hashMap7 == null) {
                                        hashMap3.put(this.widthScale, 1);
                                        hashMap2.put(this.heightScale, hashMap3);
                                        HashMap hashMap8 = new HashMap<>();
                                        hashMap8.put(this.charWidth, hashMap2);
                                        hashMap5.put(this.groupKey, hashMap8);
                                    } else {
                                        HashMap hashMap9 = (HashMap) hashMap7.get(this.charWidth);
                                        if (hashMap9 == null) {
                                            hashMap3.put(this.widthScale, 1);
                                            HashMap hashMap10 = new HashMap<>();
                                            hashMap10.put(this.heightScale, hashMap3);
                                            hashMap7.put(this.charWidth, hashMap10);
                                            hashMap5.put(this.groupKey, hashMap7);
                                        } else {
                                            HashMap hashMap11 = (HashMap) hashMap9.get(this.heightScale);
                                            if (hashMap11 == null) {
                                                HashMap hashMap12 = new HashMap<>();
                                                hashMap12.put(this.widthScale, 1);
                                                hashMap9.put(this.heightScale, hashMap12);
                                                hashMap7.put(this.charWidth, hashMap9);
                                                hashMap5.put(this.groupKey, hashMap7);
                                            } else {
                                                Integer num = (Integer) hashMap11.get(this.widthScale);
                                                if (num == null) {
                                                    hashMap11.put(this.widthScale, 1);
                                                } else {
                                                    hashMap11.put(this.widthScale, num.intValue() + 1);
                                                }
                                                hashMap9.put(this.heightScale, hashMap11);
                                                hashMap7.put(this.charWidth, hashMap9);
                                                hashMap5.put(this.groupKey, hashMap7);
                                            }
                                        }
                                    }
                                    this.positionCounts.put(this.fontIndex, hashMap5);
                                }
                            } catch (Exception e) {
                                throw new PrinterException(106, e.getMessage(), 0);
                            }
                        }
                        // Each encoded byte is written individually to mainBuffer or currentPage.
                        for (int i10 = 0; i10 < bytes.length; i10++) {
                            len++;
                            if (this.pageMode == 0) {
                                out.writeByte(bytes[i10]);
                            } else {
                                this.currentPage.writeByte(bytes[i10]);
                            }
                        }
                    } catch (UnsupportedEncodingException unused) {
                        // characters the encoding cannot represent are skipped
                    }
                    i4 = charCount;
                    // Marks the line as holding text, so carriage returns, cuts and right
                    // alignment treat it as open.
                    this.pendingLineFeed++;
                    this.wasTextBlock = false;
                    continue;
                } else {
                    insertAt = i4 + 4;
                    insertion = this.printerSettings.highBuffer;
                }
                stringBuffer.insert(insertAt, insertion.toString());
                length = stringBuffer.length();
                i4 += 3;
            }
        }
        if (this.pendingLineFeed != 0) {
            this.pendingLineFeed = 0;
        }
        // Charges the whole block's byte count, plus tabs, to the text timing weight.
        this.elapsedTime += this.printerSettings.unitValue(1, len);
        return out.toByteArray();
    }

    /**
     * Encodes an image as 24-dot-high strips for page mode. Each strip is preceded by prefixBytes
     * (direction and print area) and printed on its own, and output stops once yPos, which
     * advances 24 per strip, passes the area limit. Returns null when the bitmap cannot be split.
     */
    public final byte[] buildPageStrips(PrintItem item, int xPos, int yPos, ByteBuilder prefixBytes) {
        int itemWidth = item.widthDots * this.printerSettings.horizontalScale;
        PrintDriver profile = this.printerProfile;
        int direction = profile.count;
        // The limit is marginTable[3] in vertical dots when the direction is 1 or 3, and
        // marginTable[2] in horizontal dots otherwise.
        int limit = direction != 1 && direction != 3 ? toDotsX(profile.marginTable[2]) : toDotsY(profile.marginTable[3]);
        ArrayList strips;
        try {
            strips = item.bitmapData.toStrips();
        } catch (PrinterException unused) {
            return null;
        }
        int left;
        // With an image page active, centre and right alignMode win. Otherwise alignOffset -2
        // centres, -3 aligns right, a positive value is used as is, and zero or less falls back to
        // xPos; outside an image page the position is 0.
        if (this.pageModeActive == 1) {
            int align = this.alignMode;
            if (align != 1) {
                if (align != 2) {
                    left = item.alignOffset;
                    if (left == -2) {
                        left = (this.pageWidthDots - itemWidth) / 2;
                    } else if (left != -3) {
                        if (left <= 0) {
                            left = xPos;
                        }
                    } else {
                        left = this.pageWidthDots - itemWidth;
                    }
                } else {
                    left = this.pageWidthDots - itemWidth;
                }
            } else {
                left = (this.pageWidthDots - itemWidth) / 2;
            }
        } else {
            left = 0;
        }
        ByteBuilder byteBuilder = new ByteBuilder();
        // Feed after each strip: 24 dots less the line-height allowance. For example, a line
        // height of 8 dots gives 24 - 5 = 19.
        int lineHeight = 24 - (toDotsY(this.printerProfile.lineHeight) - 3);
        for (int i = 0; i < strips.size() && yPos <= limit; yPos += 24, i++) {
            byteBuilder.appendChunk(prefixBytes.toByteArray());
            if (yPos > 0) {
                int steps = yPos / 255;
                for (int k = 0; k < steps; k++) {
                    byteBuilder.appendChunk(new byte[]{});
                }
                byteBuilder.appendChunk(new byte[]{});
            }
            byte[] strip = (byte[]) strips.get(i);
            // GS * with y = 3 defines an x×8 by 24-dot image taking 24·x bytes, so x is the strip
            // length divided by 24. A 1728-byte strip gives x = 72, which is 576 dots wide.
            byteBuilder.appendChunk(new byte[]{29, 42, (byte) (strip.length / 24), 3});
            byteBuilder.appendChunk(strip);
            byteBuilder.appendChunk(new byte[]{27, 74, (byte) lineHeight});
            // Position: ESC $ 0 0, then ESC \ with left low byte first, so 300 dots becomes 44 1.
            if (left != 0) {
                byte[] position = new byte[8];
                position[0] = 27;
                position[1] = 36;
                position[4] = 27;
                position[5] = 92;
                position[6] = (byte) (left % 256);
                position[7] = (byte) (left / 256);
                byteBuilder.appendChunk(position);
            }
            // GS / with mode 0 prints the image just defined.
            byte[] print = new byte[3];
            print[0] = 29;
            print[1] = 47;
            byteBuilder.appendChunk(print);
        }
        // GS L 0 0 puts the left margin back at zero after the image.
        byte[] end = new byte[4];
        end[0] = 29;
        end[1] = 76;
        byteBuilder.appendChunk(end);
        return byteBuilder.toByteArray();
    }

    /**
     * Returns commands that cancel character size, alignment, ESC G, underline, the second colour
     * and GS B. It zeroes charSizeWidth and charSizeHeight so later size tags start from normal.
     */
    public final byte[] buildPrologue() throws PrinterException {
        ByteBuilder byteBuilder = new ByteBuilder();
        this.charSizeWidth = 0;
        this.charSizeHeight = 0;
        byteBuilder.appendChunk(printerDriver.characterSize(0, 0));
        byteBuilder.appendChunk(printerDriver.alignLeft());
        byte[] bArr;
        switch (printerDriver.family) {
            case 22:
                bArr = new byte[3];
                bArr[0] = 27;
                bArr[1] = 71;
                break;
            default:
                bArr = new byte[3];
                bArr[0] = 27;
                bArr[1] = 71;
                break;
        }
        byteBuilder.appendChunk(bArr);
        byte[] bArr2;
        switch (printerDriver.family) {
            case 22:
                bArr2 = printerDriver.underline(0);
                break;
            default:
                bArr2 = printerDriver.underline(0);
                break;
        }
        byteBuilder.appendChunk(bArr2);
        byteBuilder.appendChunk(printerDriver.secondColorOff());
        byte[] bArr3;
        switch (printerDriver.family) {
            case 22:
                bArr3 = new byte[3];
                bArr3[0] = 29;
                bArr3[1] = 66;
                break;
            default:
                bArr3 = new byte[3];
                bArr3[0] = 29;
                bArr3[1] = 66;
                break;
        }
        byteBuilder.appendChunk(bArr3);
        return byteBuilder.toByteArray();
    }

    /**
     * Builds the per-block set-up: GS P with the settings' end and start positions, ESC 3 with the
     * profile line spacing in dots, the profile font and ESC SP spacing, then upside-down,
     * code-page and colour selection. A failure in the font or spacing step is swallowed, and that
     * command is simply left out.
     */
    public final byte[] buildInitCommands() {
        ByteBuilder byteBuilder = new ByteBuilder();
        BarcodeConfig settings = this.printerSettings;
        int endPosition = settings.endPosition;
        int startPosition = settings.startPosition;
        byte[] bArr;
        switch (printerDriver.family) {
            case 22:
                bArr = new byte[]{29, 80, (byte) endPosition, (byte) startPosition};
                break;
            default:
                bArr = new byte[]{29, 80, (byte) endPosition, (byte) startPosition};
                break;
        }
        byteBuilder.appendChunk(bArr);
        // ESC 3 carries one byte, so only the low eight bits of the spacing reach the printer.
        int lineSpacing = toDotsY(this.printerProfile.lineSpacing);
        byte[] bArr2;
        switch (printerDriver.family) {
            case 22:
                bArr2 = new byte[]{27, 51, (byte) lineSpacing};
                break;
            default:
                bArr2 = new byte[]{27, 51, (byte) lineSpacing};
                break;
        }
        byteBuilder.appendChunk(bArr2);
        try {
            byteBuilder.appendChunk(printerDriver.selectFont(this.printerProfile.fontIndex));
        } catch (PrinterException unused) {
        }
        try {
            int rightSpacing = toDotsX(0);
            byte[] bArr3;
            switch (printerDriver.family) {
                case 22:
                    // checkRange is given a limit of 255; if it throws, the ESC SP command is left
                    // out.
                    PrinterDriver.checkRange(rightSpacing, "Right Spacing", 255);
                    bArr3 = new byte[]{27, 32, (byte) rightSpacing};
                    break;
                default:
                    PrinterDriver.checkRange(rightSpacing, "Right Spacing", 255);
                    bArr3 = new byte[]{27, 32, (byte) rightSpacing};
                    break;
            }
            byteBuilder.appendChunk(bArr3);
        } catch (PrinterException unused2) {
        }
        byte[] bArr4 = null;
        try {
            int leftSpacing = toDotsX(0);
            int rightSpacing = toDotsX(0);
            byte[] bArr5;
            switch (printerDriver.family) {
                case 22:
                    PrinterDriver.checkRange(leftSpacing, "Left Spacing", 255);
                    PrinterDriver.checkRange(rightSpacing, "Right Spacing", 255);
                    bArr5 = new byte[]{28, 83, (byte) leftSpacing, (byte) rightSpacing};
                    break;
                default:
                    bArr5 = null;
                    break;
            }
            byteBuilder.appendChunk(bArr5);
        } catch (PrinterException unused3) {
        }
        PrintDriver profile = this.printerProfile;
        // 0x103 equals 259, so this holds only when bits 0x100, 0x2 and 0x1 are all set in
        // printMode and the profile has no pending pages. In every other case upside-down printing
        // is switched off.
        if ((profile.printMode & 0x103) == 259 && profile.pendingPages.size() == 0) {
            byte[] bArr5;
            switch (printerDriver.family) {
                case 22:
                    bArr5 = new byte[]{};
                    break;
                default:
                    bArr5 = new byte[]{};
                    break;
            }
            byteBuilder.appendChunk(bArr5);
        } else {
            byteBuilder.appendChunk(printerDriver.upsideDownOff());
        }
        int codePage = this.printerProfile.codePage;
        // Code page 932 selects code system 1. Code page 65001 selects 8 and, for driver family
        // 22, also sends FS &.
        if (codePage == 932) {
            byteBuilder.appendChunk(printerDriver.codeSystem(1));
        } else if (codePage == 65001) {
            byteBuilder.appendChunk(printerDriver.codeSystem(8));
            switch (printerDriver.family) {
                case 22:
                    bArr4 = new byte[]{28, 38};
                    break;
                default:
                    break;
            }
            byteBuilder.appendChunk(bArr4);
        }
        // Profile mode 2 starts the block in the second colour.
        if (this.printerProfile.mode == 2) {
            byteBuilder.appendChunk(printerDriver.secondColorOn());
        }
        return byteBuilder.toByteArray();
    }

    /**
     * Ends the current page-mode line: appends a feed sized from the tallest heightScale, stores
     * currentPage as the last page, patches the line's alignment and starts a new page builder. It
     * does nothing when no characters were counted, unless a barcode has just ended a text block.
     * currentPage, a non-empty pages and positionCounts must be set.
     */
    public final void flushPage() {
        // The line width is kept before cursorX is reset, because the alignment patch below needs
        // it.
        int startX = this.cursorX;
        if (this.positionCounts.size() > 0 || this.wasTextBlock && this.inBarcode) {
            int cursor = this.cursorX;
            if (this.pageHeight < cursor) {
                this.pageHeight = cursor;
            }
            int maxRow = 1;
            // Finds the largest heightScale key, the fourth key level of positionCounts, starting
            // from 1.
            for (Integer num : (Set<Integer>) this.positionCounts.keySet()) {
                HashMap hashMap = (HashMap) this.positionCounts.get(num);
                for (Integer num2 : (Set<Integer>) hashMap.keySet()) {
                    HashMap hashMap2 = (HashMap) hashMap.get(num2);
                    Iterator it = hashMap2.keySet().iterator();
                    while (it.hasNext()) {
                        for (Integer num3 : (Set<Integer>) ((HashMap) hashMap2.get(it.next())).keySet()) {
                            if (maxRow < num3.intValue()) {
                                maxRow = num3;
                            }
                        }
                    }
                }
            }
            int margin = this.bottomMargin;
            // Feed of three dots per extra height step plus bottomMargin; heightScale 2 and a
            // margin of 6 give 9. After a barcode that ended a text block, the margin is dropped.
            int feed = maxRow * 3 - 3 + margin;
            int lineFeed = this.wasTextBlock && this.inBarcode ? feed - margin : feed;
            this.currentPage.appendChunk(new byte[]{27, 74, (byte) lineFeed});
            ArrayList pageList = this.pages;
            // Writes the finished line back into the last slot of pages before a new builder is
            // appended.
            pageList.set(pageList.size() - 1, this.currentPage);
            this.cursorX = 0;
            int[] heights = SpacingTable.parseIntArray(this.printerProfile.widthList);
            int tallestFont = 24;
            int tallestRow = 1;
            int tallestHeight = 1;
            for (Integer num4 : (Set<Integer>) this.positionCounts.keySet()) {
                HashMap hashMap3 = (HashMap) this.positionCounts.get(num4);
                for (Integer num5 : (Set<Integer>) hashMap3.keySet()) {
                    HashMap hashMap4 = (HashMap) hashMap3.get(num5);
                    Iterator it2 = hashMap4.keySet().iterator();
                    while (it2.hasNext()) {
                        for (Integer num6 : (Set<Integer>) ((HashMap) hashMap4.get(it2.next())).keySet()) {
                            int fontHeight = heights[num4.intValue()];
                            if (tallestHeight < num6.intValue() * fontHeight) {
                                tallestRow = num6;
                                tallestHeight = num6.intValue() * fontHeight;
                                tallestFont = fontHeight;
                            }
                        }
                    }
                }
            }
            this.currentPage.chunks.set(0, new byte[]{});
            // For centred or right-aligned lines, the chunk at pageItemCount is replaced by an
            // absolute position computed from the finished line's width, startX. A fresh page
            // holds its position placeholder at that slot.
            if (this.pageModeActive == 1) {
                byte[] position = absolutePositionCommand(startX);
                if (position != null) {
                    this.currentPage.chunks.set(this.pageItemCount, position);
                }
            }
            // Counts restart for the next line, so the next flush measures only that line's
            // characters.
            this.positionCounts = new HashMap<>();
            // The new page starts with ESC J 0 and, while an image page is active, a zeroed ESC $
            // / ESC \ placeholder that the next flush may overwrite.
            ByteBuilder nextPage = this.currentPage = new ByteBuilder();
            this.pages.add(nextPage);
            ByteBuilder page = this.currentPage;
            byte[] bArr = new byte[3];
            bArr[0] = 27;
            bArr[1] = 74;
            page.appendChunk(bArr);
            if (this.pageModeActive == 1) {
                ByteBuilder page2 = this.currentPage;
                byte[] bArr2 = new byte[8];
                bArr2[0] = 27;
                bArr2[1] = 36;
                bArr2[4] = 27;
                bArr2[5] = 92;
                page2.appendChunk(bArr2);
            }
        }
    }

    /**
     * Encodes an image as one GS * downloaded bitmap printed with GS /. Width is rounded up to
     * whole bytes and height up to 32-dot blocks, and null is returned when no raster can be
     * produced.
     */
    public final byte[] buildBitmapCommand(int pos, PrintItem item) {
        int width = item.widthDots;
        int height = item.rows;
        // Width 100 and height 50 give 13 column bytes and 2 blocks, so y = 8 and the bitmap is
        // 104 by 64 dots.
        int widthBytes = (width + 7) / 8;
        int heightBlocks = (height + 31) / 32;
        int heightBytes = heightBlocks << 2;
        int scaledWidth = width * this.printerSettings.horizontalScale;
        byte[] raster;
        try {
            raster = item.bitmapData.toRaster();
            if (raster == null) {
                return null;
            }
        } catch (PrinterException unused) {
            return null;
        }
        ByteBuilder byteBuilder = new ByteBuilder();
        byteBuilder.appendChunk(new byte[]{29, 42, (byte) widthBytes, (byte) heightBytes});
        byteBuilder.appendChunk(raster);
        // The feed after the image is the padded height, blocks times 32, less the line-height
        // allowance.
        int feed = (heightBlocks << 5) - (toDotsY(this.printerProfile.lineHeight) - 3);
        int steps = feed / 255;
        for (int i = 0; i < steps; i++) {
            byteBuilder.appendChunk(new byte[]{});
        }
        byteBuilder.appendChunk(new byte[]{});
        // With an image page active, centre and right alignMode win over alignOffset; otherwise -2
        // centres, -3 aligns right, a positive offset is used directly, and zero or less takes
        // pos.
        if (this.pageModeActive == 1) {
            int align = this.alignMode;
            int left;
            if (align != 1) {
                if (align != 2) {
                    left = item.alignOffset;
                    if (left == -2) {
                        left = (this.pageWidthDots - scaledWidth) / 2;
                    } else if (left != -3) {
                        if (left <= 0) {
                            left = pos;
                        }
                    } else {
                        left = this.pageWidthDots - scaledWidth;
                    }
                } else {
                    left = this.pageWidthDots - scaledWidth;
                }
            } else {
                left = (this.pageWidthDots - scaledWidth) / 2;
            }
            if (left != 0) {
                byte[] position = new byte[8];
                position[0] = 27;
                position[1] = 36;
                position[4] = 27;
                position[5] = 92;
                position[6] = (byte) (left % 256);
                position[7] = (byte) (left / 256);
                byteBuilder.appendChunk(position);
            }
        }
        byte[] print = new byte[3];
        print[0] = 29;
        print[1] = 47;
        byteBuilder.appendChunk(print);
        byte[] end = new byte[4];
        end[0] = 29;
        end[1] = 76;
        byteBuilder.appendChunk(end);
        return byteBuilder.toByteArray();
    }

    /**
     * Encodes an image as 24-dot strips with no print-area prefix or vertical limit. The first
     * strip is followed by a 3-dot feed and each later one by a 24-dot feed.
     */
    public final byte[] buildStripCommand(int defaultLeft, PrintItem item) {
        int scaledWidth = item.widthDots * this.printerSettings.horizontalScale;
        ArrayList strips;
        try {
            strips = item.bitmapData.toStrips();
        } catch (PrinterException unused) {
            return null;
        }
        if (this.pageModeActive == 1) {
            int align = this.alignMode;
            if (align != 1) {
                if (align != 2) {
                    int hint = item.alignOffset;
                    if (hint == -2) {
                        defaultLeft = (this.pageWidthDots - scaledWidth) / 2;
                    } else if (hint != -3) {
                        // Only a positive alignOffset replaces defaultLeft. Outside an image page
                        // the position is 0, so no position command is written at all.
                        if (hint > 0) {
                            defaultLeft = hint;
                        }
                    } else {
                        defaultLeft = this.pageWidthDots - scaledWidth;
                    }
                } else {
                    defaultLeft = this.pageWidthDots - scaledWidth;
                }
            } else {
                defaultLeft = (this.pageWidthDots - scaledWidth) / 2;
            }
        } else {
            defaultLeft = 0;
        }
        ByteBuilder byteBuilder = new ByteBuilder();
        for (int i = 0; i < strips.size(); i++) {
            byte[] strip = (byte[]) strips.get(i);
            byteBuilder.appendChunk(new byte[]{29, 42, (byte) (strip.length / 24), 3});
            byteBuilder.appendChunk(strip);
            byte[] feed = new byte[3];
            if (i == 0) {
                feed[0] = 27;
                feed[1] = 74;
                feed[2] = 3;
                byteBuilder.appendChunk(feed);
            } else {
                feed[0] = 27;
                feed[1] = 74;
                feed[2] = 24;
                byteBuilder.appendChunk(feed);
            }
            if (defaultLeft != 0) {
                byte[] position = new byte[8];
                position[0] = 27;
                position[1] = 36;
                position[4] = 27;
                position[5] = 92;
                position[6] = (byte) (defaultLeft % 256);
                position[7] = (byte) (defaultLeft / 256);
                byteBuilder.appendChunk(position);
            }
            byte[] print = new byte[3];
            print[0] = 29;
            print[1] = 47;
            byteBuilder.appendChunk(print);
        }
        byte[] end = new byte[4];
        end[0] = 29;
        end[1] = 76;
        byteBuilder.appendChunk(end);
        return byteBuilder.toByteArray();
    }

    /**
     * Encodes an image inside a page-mode print area and returns mainBuffer's contents. A
     * non-graphics image on a ready profile uses buildPageStrips, which repeats the direction and
     * area prefix for each strip. Otherwise direction and area are written once and the image goes
     * through buildStripCommand or buildGraphicsCommand. pageMode and pageModeActive end as 0
     * either way, and failures become PrinterException 106.
     */
    public final byte[] printItem(PrintItem item) throws PrinterException {
        boolean isGraphics = item.useImageData;
        ByteBuilder out = this.mainBuffer;
        if (!isGraphics && this.printerProfile.ready) {
            ByteBuilder prefix = new ByteBuilder();
            this.pageModeActive = 1;
            PrintDriver profile = this.printerProfile;
            int direction = profile.count;
            int[] margins = profile.marginTable;
            // With direction 1 or 3 the usable width is marginTable[2] in horizontal dots,
            // otherwise marginTable[3] in vertical dots.
            this.pageWidthDots = direction != 1 && direction != 3 ? toDotsY(margins[3]) : toDotsX(margins[2]);
            try {
                int printDirection = this.printerProfile.count;
                // Direction 1 sends ESC T 0.
                if (printDirection == 1) {
                    byte[] bArr = new byte[3];
                    bArr[0] = 27;
                    bArr[1] = 84;
                    prefix.appendChunk(bArr);
                } else if (printDirection == 2) {
                    prefix.appendChunk(new byte[]{});
                } else if (printDirection == 3) {
                    prefix.appendChunk(new byte[]{});
                } else if (printDirection == 4) {
                    prefix.appendChunk(new byte[]{});
                }
                int dotsX = toDotsX(this.printerProfile.marginTable[0]);
                int dotsY = toDotsY(this.printerProfile.marginTable[1]);
                int dotsX2 = toDotsX(this.printerProfile.marginTable[2]);
                int dotsY2 = toDotsY(this.printerProfile.marginTable[3]);
                // ESC W takes the x, y, width and height of the print area from marginTable, each
                // as two bytes low first; 300 dots becomes 44 1.
                prefix.appendChunk(new byte[]{27, 87, (byte) (dotsX % 256), (byte) (dotsX / 256), (byte) (dotsY % 256), (byte) (dotsY / 256),
                        (byte) (dotsX2 % 256), (byte) (dotsX2 / 256), (byte) (dotsY2 % 256), (byte) (dotsY2 / 256)});
                int left = toDotsX(0);
                byte[] pageStrips = buildPageStrips(item, left, toDotsY(0), prefix);
                if (pageStrips != null) {
                    out.appendChunk(pageStrips);
                }
                // A final ESC J 0 follows the image.
                byte[] feed = new byte[3];
                feed[0] = 27;
                feed[1] = 74;
                out.appendChunk(feed);
            } catch (Exception e) {
                throw new PrinterException(106, e.getMessage(), 0);
            } finally {
                // Runs on both success and failure, so later text never inherits page mode from an
                // image.
                this.pageMode = 0;
                this.pageModeActive = 0;
            }
            return out.toByteArray();
        }
        this.pageModeActive = 1;
        PrintDriver profile = this.printerProfile;
        int direction = profile.count;
        this.pageWidthDots = direction != 1 && direction != 3 ? toDotsY(profile.marginTable[3]) : toDotsX(profile.marginTable[2]);
        try {
            int printDirection = this.printerProfile.count;
            if (printDirection == 1) {
                byte[] bArr = new byte[3];
                bArr[0] = 27;
                bArr[1] = 84;
                out.appendChunk(bArr);
            } else if (printDirection == 2) {
                out.appendChunk(new byte[]{});
            } else if (printDirection == 3) {
                out.appendChunk(new byte[]{});
            } else if (printDirection == 4) {
                out.appendChunk(new byte[]{});
            }
            int dotsX = toDotsX(this.printerProfile.marginTable[0]);
            int dotsY = toDotsY(this.printerProfile.marginTable[1]);
            int dotsX2 = toDotsX(this.printerProfile.marginTable[2]);
            int dotsY2 = toDotsY(this.printerProfile.marginTable[3]);
            out.appendChunk(new byte[]{27, 87, (byte) (dotsX % 256), (byte) (dotsX / 256), (byte) (dotsY % 256), (byte) (dotsY / 256),
                    (byte) (dotsX2 % 256), (byte) (dotsX2 / 256), (byte) (dotsY2 % 256), (byte) (dotsY2 / 256)});
            int left = toDotsX(0);
            byte[] command;
            if (!item.useImageData) {
                command = buildStripCommand(left, item);
            } else {
                command = buildGraphicsCommand(left, item);
            }
            if (command != null) {
                out.appendChunk(command);
            }
            byte[] feed = new byte[3];
            feed[0] = 27;
            feed[1] = 74;
            out.appendChunk(feed);
        } catch (Exception e) {
            throw new PrinterException(106, e.getMessage(), 0);
        } finally {
            this.pageMode = 0;
            this.pageModeActive = 0;
        }
        return out.toByteArray();
    }

    /**
     * Encodes an ImageData through GS ( L: a store command, the image bytes, a print command and a
     * vertical correction. It returns null when there is no image data, and throws
     * PrinterException(114, 206) when the data exceeds 393216 bytes.
     */
    public final byte[] buildGraphicsCommand(int pos, PrintItem item) throws PrinterException {
        int width = item.widthDots;
        int height = item.rows;
        int scaledWidth = width * this.printerSettings.horizontalScale;
        byte[] data;
        ImageData image = item.imageData;
        if (image != null) {
            data = image.toByteArray();
            if (data.length > 393216) {
                throw new PrinterException(114, 206);
            }
        } else {
            data = null;
        }
        if (data == null) {
            return null;
        }
        ByteBuilder byteBuilder = new ByteBuilder();
        byte[] store = new byte[10];
        store[0] = 29;
        store[1] = 40;
        store[2] = 76;
        store[3] = 5;
        store[5] = 48;
        store[6] = 81;
        store[7] = 67;
        store[8] = 76;
        store[9] = 82;
        byteBuilder.appendChunk(store);
        byteBuilder.appendChunk(data);
        // The height used for the feed is at least 21 dots, however short the image is.
        if (height < 21) {
            height = 21;
        }
        // Line-height allowance in dots; the feed and the correction below both subtract or
        // compare against it.
        int lineOffset = toDotsY(this.printerProfile.lineHeight) - 3;
        int feed = height - lineOffset;
        int steps = feed / 255;
        for (int i = 0; i < steps; i++) {
            byteBuilder.appendChunk(new byte[]{});
        }
        byteBuilder.appendChunk(new byte[]{});
        // Placement follows the same rules as buildBitmapCommand: centre and right alignMode
        // first, then alignOffset, then pos.
        if (this.pageModeActive == 1) {
            int align = this.alignMode;
            int left;
            if (align != 1) {
                if (align != 2) {
                    left = item.alignOffset;
                    if (left == -2) {
                        left = (this.pageWidthDots - scaledWidth) / 2;
                    } else if (left != -3) {
                        if (left <= 0) {
                            left = pos;
                        }
                    } else {
                        left = this.pageWidthDots - scaledWidth;
                    }
                } else {
                    left = this.pageWidthDots - scaledWidth;
                }
            } else {
                left = (this.pageWidthDots - scaledWidth) / 2;
            }
            if (left != 0) {
                byte[] position = new byte[8];
                position[0] = 27;
                position[1] = 36;
                position[4] = 27;
                position[5] = 92;
                position[6] = (byte) (left % 256);
                position[7] = (byte) (left / 256);
                byteBuilder.appendChunk(position);
            }
        }
        byte[] print = new byte[11];
        print[0] = 29;
        print[1] = 40;
        print[2] = 76;
        print[3] = 6;
        print[5] = 48;
        print[6] = 85;
        print[7] = 48;
        print[8] = 48;
        print[9] = 1;
        print[10] = 1;
        byteBuilder.appendChunk(print);
        // Correction equals the allowance minus the padding added for short images. With 10 rows
        // and an allowance of 5 it is 5 - 11 = -6, written as GS \ 250 255, the 16-bit two's
        // complement of -6; positive values use ESC J instead.
        int adjust = lineOffset - (height - item.rows);
        if (adjust > 0) {
            byteBuilder.appendChunk(new byte[]{27, 74, (byte) adjust});
        } else if (adjust < 0) {
            byte[] back = new byte[4];
            back[0] = 29;
            back[1] = 92;
            adjust += 256;
            back[2] = (byte) adjust;
            back[3] = -1;
            byteBuilder.appendChunk(back);
        }
        byte[] end = new byte[4];
        end[0] = 29;
        end[1] = 76;
        byteBuilder.appendChunk(end);
        return byteBuilder.toByteArray();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
