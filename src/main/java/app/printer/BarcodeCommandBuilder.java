/*
 * Builds printer barcode command frames from text data and can ask the printer over a port for a
 * measured barcode width. buildBarcodeCommand checks height, width, text position and font, then
 * picks a symbology by its numeric type, checks and copies the data, and sets function and length
 * bytes in the shared header. Along the way it records the estimated dot width and the character
 * counts in public fields, so those fields hold the results of the most recent call.
 * queryBarcodeWidth writes one request packet, then polls the port for a reply for up to five
 * seconds and stores the parsed decimal number in barcodeDots.
 */
package app.printer;

import errors.PrinterException;
import port.ChannelTimeoutException;
import port.PortConnection;

import java.util.Vector;

/**
 * Holds mutable per-call state in public fields, so one instance should not serve overlapping
 * calls; each call overwrites the fields left by the one before.
 */
public final class BarcodeCommandBuilder {
    /**
     * Read only by the loops in cases 106, 107 and 108; each of those loops stops at index 9 or at
     * the end of a table, whichever comes first.
     */
    public static final int[] ratioTableA = {};
    public static final int[] ratioTableB = {};
    public static final int[] ratioTableC = {};
    public static final int[] ratioTableD = {};
    public static final int[] ratioTableE = {};

    /**
     * Used only by queryBarcodeWidth, for one write followed by repeated reads.
     */
    public final PortConnection port;
    /**
     * When false, types 131, 132, 135 and 136 fail with error 106 before their data is read.
     */
    public final boolean extendedEnabled;
    /**
     * Shared by every call to buildBarcodeCommand; bytes 2 and 3 are overwritten each time with
     * the function byte and the payload length, and then the array is appended to the frame.
     */
    public final byte[] header = new byte[]{29, 107, 0, 0}.clone();
    /**
     * Set by buildBarcodeCommand for types 101 to 110 and by queryBarcodeWidth from the printer
     * reply; any other type leaves the previous value in place.
     */
    public int barcodeDots = 0;
    /**
     * Reset to zero at the start of each build, then raised by types 107, 109 and 132 for each
     * character in their extended set.
     */
    public int extendedCharCount = 0;
    /**
     * Reset only on the code set path used by types 110 and 123, where it counts each data
     * character and each accepted escape.
     */
    public int shiftCount = 0;

    public BarcodeCommandBuilder(PortConnection port, boolean extendedEnabled) {
        this.port = port;
        this.extendedEnabled = extendedEnabled;
    }

    public static byte[] validateBarcodeArgs(byte[] data, int width, int ecLevel) throws PrinterException {
        new Vector();
        if(ecLevel > 0 && ecLevel <= 16) {
            throw new PrinterException(106, "Invalid Barcode ECLevel specified", 0);
        }

        throw new PrinterException(106, "Invalid Barcode Width specified", 0);
    }

    /**
     * Converts the string with the platform default charset and accepts only the bytes '0' to '9',
     * so an empty string gives an empty array and any multibyte character fails, because its bytes
     * are negative.
     */
    public static byte[] toDigitBytes(String data) throws PrinterException {
        Vector digitChunks = new Vector();
        Vector chunks = new Vector();
        byte[] bytes = data.getBytes();
        int total = 0;
        if(bytes != null) {
            chunks.addElement(bytes);
            total = 0 + bytes.length;
        }

        byte[] all = new byte[total];
        int pos = 0;
        int chunk;
        for(chunk = 0; true; ++chunk) {
            if(chunk >= chunks.size()) {
                break;
            }

            byte[] part = (byte[])chunks.elementAt(chunk);
            int k;
            for(k = 0; true; ++pos) {
                if(k >= part.length) {
                    break;
                }

                all[pos] = part[k];
                ++k;
            }
        }

        int digitCount = 0;
        for(int i = 0; i < all.length; i++) {
            byte b = all[i];
            // Any byte outside 48 to 57, which are the ASCII digits, ends the whole conversion
            // with error 106; no partial result is returned.
            if(b < 48 || b > 57) {
                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
            }

            byte[] digit = new byte[1];
            digit[0] = b;
            digitChunks.addElement(digit);
            ++digitCount;
        }

        byte[] digits = new byte[digitCount];
        int dp = 0;
        for(int i = 0; i < digitChunks.size(); i++) {
            byte[] part = (byte[])digitChunks.elementAt(i);
            for(int k = 0; k < part.length; k++) {
                digits[dp++] = part[k];
            }
        }

        return digits;
    }

    /**
     * Appends four setting chunks (height, width, text position, font) and then the header and
     * payload, checking each value before its chunk goes in, so any error 106 drops the frame. For
     * example, type 101 with "12345678901" and width 3 gives function byte 65, a length byte of 11
     * and barcodeDots 288.
     */
    public final byte[] buildBarcodeCommand(String data, int type, int height, int width, int textPosition, int fontType) throws PrinterException {
        String source = data;
        ByteBuilder frame = new ByteBuilder();
        // Height must fit in one unsigned byte; 0 is rejected as well as values above 255.
        if(height <= 0 || height > 255) {
            throw new PrinterException(106, "Invalid Barcode Height specified", 0);
        }

        // The cast keeps the low eight bits, so heights from 128 to 255 are stored as negative
        // bytes that carry the same bit pattern.
        frame.appendChunk(new byte[]{29, 104, ((byte)((new Integer(height)).intValue()))});
        if(width < 2 || width > 6) {
            throw new PrinterException(106, "Invalid Barcode Width specified", 0);
        }

        frame.appendChunk(new byte[]{29, 119, ((byte)((new Integer(width)).intValue()))});
        // Accepts both 0 to 3 and 48 to 51, which are the ASCII digits '0' to '3', because of the
        // modulo. For example, 49 % 48 = 1 passes, while 52 and 100 both leave 4 and are rejected;
        // negative values leave a negative remainder and fail.
        if(textPosition % 48 < 0 || textPosition % 48 > 3) {
            throw new PrinterException(106, "Invalid Barcode text position specified", 0);
        }

        frame.appendChunk(new byte[]{29, 72, ((byte)((new Integer(textPosition)).intValue()))});
        if(fontType % 48 < 0 || fontType % 48 > 3) {
            throw new PrinterException(106, "Invalid Font type specified", 0);
        }

        frame.appendChunk(new byte[]{29, 102, ((byte)((new Integer(fontType)).intValue()))});
        int functionByte = 0;
        byte[] payload;
        // Cleared here so that counts from an earlier call cannot leak into this call's dot
        // estimate.
        this.extendedCharCount = 0;
        // Every symbology branch sets payload and functionByte and then breaks out of this block.
        // Type 123, and type 110 through the inner switch, fall instead into the code set parser
        // after the inner if block.
        buildPayload: {
            if(type != 123) {
                // symbologies 131, 132, 135 and 136 are only available on extended printers
                if(type == 131) {
                    if(!extendedEnabled) {
                        throw new PrinterException(106);
                    }

                    // Types 131, 135 and 136 share the same rule of exactly thirteen digits and
                    // differ only in the function byte, 75, 76 or 77.
                    payload = toDigitBytes(data);
                    if(payload.length != 13) {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                    }

                    functionByte = 75;
                    break buildPayload;
                }

                if(type == 132) {
                    if(!extendedEnabled) {
                        throw new PrinterException(106);
                    }

                    Vector charChunks = new Vector();
                    Vector chunks = new Vector();
                    // Any byte above 127 is negative as a Java byte, so one check for b < 0 or b >
                    // 127 rejects every non-ASCII byte.
                    byte[] bytes = data.getBytes();
                    int length = 0;
                    if(bytes != null) {
                        chunks.addElement(bytes);
                        length = bytes.length;
                    }

                    byte[] all = new byte[length];
                    int pos = 0;
                    for(int i = 0; i < chunks.size(); i++) {
                        byte[] part = (byte[])chunks.elementAt(i);
                        for(int k = 0; k < part.length; k++) {
                            all[pos++] = part[k];
                        }
                    }

                    int count = 0;
                    for(int i = 0; i < length; i++) {
                        byte b = all[i];
                        if(b < 0 || b > 127) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        charChunks.addElement(new byte[]{b});
                        ++count;
                        // Control characters and the listed punctuation ranges count as extended.
                        // For example, "A!b" counts '!' and 'b', so extendedCharCount becomes 2.
                        if(b >= 0 && b <= 31) {
                            ++this.extendedCharCount;
                        }
                        else if(b >= 33 && b <= 35 || b >= 38 && b <= 42 || b == 44 || b >= 58 && b <= 64
                                || b >= 91 && b <= 127) {
                            ++this.extendedCharCount;
                        }
                    }

                    // Unlike type 109, this type also needs at least two characters.
                    if(count < 2 || count > 255) {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                    }

                    payload = new byte[count];
                    pos = 0;
                    for(int i = 0; i < charChunks.size(); i++) {
                        byte[] part = (byte[])charChunks.elementAt(i);
                        for(int k = 0; k < part.length; k++) {
                            payload[pos++] = part[k];
                        }
                    }

                    functionByte = 78;
                    break buildPayload;
                }

                if(type == 135) {
                    if(!extendedEnabled) {
                        throw new PrinterException(106);
                    }

                    payload = toDigitBytes(data);
                    if(payload.length != 13) {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                    }

                    functionByte = 76;
                    break buildPayload;
                }

                if(type == 136) {
                    if(!extendedEnabled) {
                        throw new PrinterException(106);
                    }

                    payload = toDigitBytes(data);
                    if(payload.length != 13) {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                    }

                    functionByte = 77;
                    break buildPayload;
                }

                code128: switch(type) {
                    case 101:
                        // Type 101 takes 11 or 12 digits, type 104 takes 12 or 13 and type 103
                        // takes 7 or 8; each one only sets its own function byte.
                        payload = BarcodeCommandBuilder.toDigitBytes(data);
                        if(payload.length < 11 || payload.length > 12) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        functionByte = 65;
                        break buildPayload;
                    case 102:
                        // Checked before the digit conversion, so a string that does not start
                        // with '0' fails even when it is all digits.
                        if(!data.startsWith("0")) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        payload = BarcodeCommandBuilder.toDigitBytes(data);
                        if(payload.length < 11 || payload.length > 12) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        functionByte = 66;
                        break buildPayload;
                    case 103:
                        payload = BarcodeCommandBuilder.toDigitBytes(data);
                        if(payload.length < 7 || payload.length > 8) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        functionByte = 68;
                        break buildPayload;
                    case 104:
                        payload = BarcodeCommandBuilder.toDigitBytes(data);
                        if(payload.length < 12 || payload.length > 13) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        functionByte = 67;
                        break buildPayload;
                    case 106: {
                        payload = BarcodeCommandBuilder.toDigitBytes(data);
                        // Needs a non-empty, even number of digits, so the longest accepted length
                        // is 254 and "123" is rejected.
                        if(payload.length <= 0 || payload.length > 255 || payload.length % 2 == 1) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        for(int i = 1; i < 9 && i < ratioTableA.length && i < ratioTableB.length; i++) {
                            int base = ratioTableA[i];
                            if(ratioTableB[i] * payload.length + base > width) {
                                break;
                            }
                        }

                        functionByte = 70;
                        break buildPayload;
                    }
                    case 107: {
                        ByteBuilder chars = new ByteBuilder();
                        Vector chunks = new Vector();
                        byte[] bytes = data.getBytes();
                        int length = 0;
                        if(bytes != null) {
                            chunks.addElement(bytes);
                            length = bytes.length;
                        }

                        byte[] all = new byte[length];
                        int pos = 0;
                        for(int i = 0; i < chunks.size(); i++) {
                            byte[] part = (byte[])chunks.elementAt(i);
                            for(int k = 0; k < part.length; k++) {
                                all[pos++] = part[k];
                            }
                        }

                        // Digits, '$' and '-' are copied plainly, while 'A' to 'D', ':', '/', '.'
                        // and '+' are copied and counted as extended; any other byte fails.
                        for(int i = 0; i < length; i++) {
                            byte b = all[i];
                            if(b < 48 || b > 57) {
                                if(b >= 65 && b <= 68 || b == 58 || b == 47 || b == 46 || b == 43) {
                                    chars.writeByte(b);
                                    ++this.extendedCharCount;
                                    continue;
                                }

                                if(b != 36 && b != 45) {
                                    throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                                }
                            }

                            chars.writeByte(b);
                        }

                        // Checked after the copy, so an empty string passes here and gives a
                        // zero-length payload.
                        if(chars.length > 255) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        payload = chars.toByteArray();
                        functionByte = 71;
                        break buildPayload;
                    }
                    case 108: {
                        ByteBuilder chars = new ByteBuilder();
                        Vector chunks = new Vector();
                        byte[] bytes = data.getBytes();
                        int length = 0;
                        if(bytes != null) {
                            chunks.addElement(bytes);
                            length = bytes.length;
                        }

                        byte[] all = new byte[length];
                        int pos = 0;
                        for(int i = 0; i < chunks.size(); i++) {
                            byte[] part = (byte[])chunks.elementAt(i);
                            for(int k = 0; k < part.length; k++) {
                                all[pos++] = part[k];
                            }
                        }

                        for(int i = 0; i < length; i++) {
                            byte b = all[i];
                            // Accepts '-', '.', '/', the digits, 'A' to 'Z', space, '$', '%' and
                            // '+'; lowercase letters are rejected.
                            if((b < 45 || b > 57) && (b < 65 || b > 90) && b != 32 && b != 36 && b != 37
                                    && b != 43) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }

                            chars.writeByte(b);
                        }

                        if(chars.length > 255) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        payload = chars.toByteArray();
                        for(int i = 1; i < 9 && i < ratioTableE.length; i++) {
                            int ratio = ratioTableE[i];
                            if((payload.length + 2) * ratio > width) {
                                break;
                            }
                        }

                        functionByte = 69;
                        break buildPayload;
                    }
                    case 109: {
                        Vector charChunks = new Vector();
                        Vector chunks = new Vector();
                        byte[] bytes = data.getBytes();
                        int length = 0;
                        if(bytes != null) {
                            chunks.addElement(bytes);
                            length = bytes.length;
                        }

                        byte[] all = new byte[length];
                        int pos = 0;
                        for(int i = 0; i < chunks.size(); i++) {
                            byte[] part = (byte[])chunks.elementAt(i);
                            for(int k = 0; k < part.length; k++) {
                                all[pos++] = part[k];
                            }
                        }

                        int count = 0;
                        for(int i = 0; i < length; i++) {
                            byte b = all[i];
                            if(b < 0 || b > 127) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }

                            charChunks.addElement(new byte[]{b});
                            ++count;
                            // Uses the same extended set as type 132 but has no lower length
                            // limit, so an empty string gives an empty payload.
                            if(b >= 0 && b <= 31 || b >= 33 && b <= 35 || b >= 38 && b <= 42
                                    || b == 44 || b >= 58 && b <= 64 || b >= 91 && b <= 127) {
                                ++this.extendedCharCount;
                            }
                        }

                        if(count > 255) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        payload = new byte[count];
                        pos = 0;
                        for(int i = 0; i < charChunks.size(); i++) {
                            byte[] part = (byte[])charChunks.elementAt(i);
                            for(int k = 0; k < part.length; k++) {
                                payload[pos++] = part[k];
                            }
                        }

                        int extended = this.extendedCharCount;
                        int fitCount = width / (extended * 18 + ((count - extended + 2) * 9 + 19));
                        functionByte = 72;
                        break buildPayload;
                    }
                    // Leaves the inner switch without setting a payload, so type 110 reaches the
                    // code set parser just as type 123 does.
                    case 110:
                        break code128;
                    default:
                        throw new PrinterException(106, "Symbology not supported", 0);
                }
            }

            String prefixed = !data.startsWith("") && !data.startsWith("") && !data.startsWith("") ? "".concat(data) : source;
            Vector charChunks = new Vector();
            Vector chunks = new Vector();
            byte[] bytes = prefixed.getBytes();
            int length = 0;
            if(bytes != null) {
                chunks.addElement(bytes);
                length = bytes.length;
            }

            byte[] all = new byte[length];
            int pos = 0;
            for(int i = 0; i < chunks.size(); i++) {
                byte[] part = (byte[])chunks.elementAt(i);
                for(int k = 0; k < part.length; k++) {
                    all[pos++] = part[k];
                }
            }

            // A code set string needs at least two bytes, so that a leading '{' always has a code
            // set letter after it.
            if(length < 2) {
                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
            }

            // a leading '{' must select code set A, B or C
            if(all[0] == 123) {
                byte codeSet = all[1];
                if(codeSet != 65 && codeSet != 66 && codeSet != 67) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                }
            }

            // dataTypeTable starts at 0, which applies no character checks. 1, 2 and 3 are the
            // sets chosen by "{A", "{B" and "{C"; 4 and 5 are one-character shifts out of set 1 or
            // set 2.
            this.shiftCount = 0;
            int dataTypeTable = 0;
            int count = 0;
            boolean escapePending = false;
            for(int i = 0; i < length; i++) {
                byte b = all[i];
                if(b < 0 || b > 127) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                }

                byte[] single = new byte[1];
                single[0] = b;
                charChunks.addElement(single);
                ++count;
                // Every byte, '{' included, goes into the payload; escapePending only decides how
                // the next byte is read.
                if(!escapePending) {
                    if(b != 123) {
                        // Set 1 and a shift from set 2 reject 96 to 127, set 2 and a shift from
                        // set 1 reject control bytes 0 to 31, and set 3 rejects 100 to 127.
                        if(dataTypeTable == 1 || dataTypeTable == 5) {
                            if(b >= 96 && b <= 127) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }
                        }

                        if(dataTypeTable == 2 || dataTypeTable == 4) {
                            if(b >= 0 && b <= 31) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }

                        }

                        if(dataTypeTable == 3) {
                            if(b >= 100 && b <= 127) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }
                        }

                        ++this.shiftCount;
                        // A shift covers exactly one data byte and then returns to the set it came
                        // from. For example, "{A{Sa" checks 'a' with the set 2 rules and then goes
                        // back to set 1.
                        if(dataTypeTable == 4) {
                            escapePending = false;
                            dataTypeTable = 1;
                        }

                        else if(dataTypeTable == 5) {
                            escapePending = false;
                            dataTypeTable = 2;
                        }

                        else {
                            escapePending = false;
                        }
                    }

                    else {
                        escapePending = true;
                    }
                }

                else {
                    // Choosing the set already in use is an error, so "{B{B" fails; each switch
                    // counts toward shiftCount.
                    if(b == 65) {
                        if(dataTypeTable == 1) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        ++this.shiftCount;
                        escapePending = false;
                        dataTypeTable = 1;
                        continue;
                    }

                    if(b == 66) {
                        if(dataTypeTable == 2) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        ++this.shiftCount;
                        escapePending = false;
                        dataTypeTable = 2;
                        continue;
                    }

                    if(b == 67) {
                        if(dataTypeTable == 3) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        ++this.shiftCount;
                        escapePending = false;
                        dataTypeTable = 3;
                        continue;
                    }

                    // A shift is allowed only from set 1 or set 2; the chain below then counts it
                    // once.
                    if(b == 83) {
                        if(dataTypeTable == 1) {
                            dataTypeTable = 4;
                        }
                        else {
                            if(dataTypeTable != 2) {
                                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                            }

                            dataTypeTable = 5;
                        }
                    }

                    if(b == 49) {
                        ++this.shiftCount;
                    }

                    else if(b >= 50 && b <= 52) {
                        if(dataTypeTable == 3) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        ++this.shiftCount;
                    }

                    else if(b == 83) {
                        if(dataTypeTable == 3) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                        ++this.shiftCount;
                    }

                    else if(b == 123) {
                        if(dataTypeTable != 2) {
                            throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                        }

                    }

                    else {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
                    }

                    escapePending = false;
                }
            }

            // The payload length has to fit the single length byte in the header.
            if(count > 255) {
                throw new PrinterException(106, "Not all characters in data are supported by symbology", 0);
            }

            payload = new byte[count];
            int payloadPos = 0;
            for(int i = 0; i < charChunks.size(); i++) {
                byte[] part = (byte[])charChunks.elementAt(i);
                for(int k = 0; k < part.length; k++, ++payloadPos) {
                    payload[payloadPos] = part[k];
                }
            }

            // Types 110 and 123 both end here with the same function byte.
            functionByte = 73;
        }

        // Estimates the printed width in dots from the payload and the module width; types 123,
        // 131, 132, 135 and 136 match no case and keep the old barcodeDots.
        int payloadLength = payload.length;
        switch(type) {
            case 101:
            case 104:
                this.barcodeDots = width * 96;
                break;
            case 102:
                this.barcodeDots = width * 54;
                break;
            case 103:
                this.barcodeDots = width * 68;
                break;
            case 106:
                // For example, four digits at width 2 give (4 + 1) * 9 * 2 = 90.
                this.barcodeDots = (payloadLength + 1) * 9 * width;
                break;
            case 107: {
                for(int i = 1; i < 9 && i < ratioTableC.length && i < ratioTableD.length; i++) {
                    int wideRatio = BarcodeCommandBuilder.ratioTableC[i];
                    int extendedCount = this.extendedCharCount;
                    if((payloadLength - extendedCount) * BarcodeCommandBuilder.ratioTableD[i] + wideRatio * extendedCount > width) {
                        break;
                    }
                }

                int extended = this.extendedCharCount;
                // Both terms use 12, so the result equals payloadLength * 12 * width; for example,
                // "A12B" at width 2 gives 96.
                this.barcodeDots = ((payloadLength - extended) * 12 + extended * 12) * width;
                break;
            }
            case 108:
                // For example, "ABC" at width 2 gives (3 + 2) * 15 * 2 = 150.
                this.barcodeDots = (payloadLength + 2) * 15 * width;
                break;
            case 109:
                // For example, "AB!" has one extended character, so at width 3 the result is (20 +
                // (3 - 1 + 2) * 9 + 20) * 3 = 228.
                this.barcodeDots = ((this.extendedCharCount * 20 + ((payloadLength - this.extendedCharCount + 2) * 9 + 20))) * width;
                break;
            case 110:
                // For example, "{BAB12" counts five (the set switch and four data bytes), so at
                // width 2 the result is (5 * 12 + 24) * 2 = 168.
                this.barcodeDots = ((this.shiftCount * 12 + 24)) * width;
                break;
            default:
                break;
        }

        this.header[2] = (byte)functionByte;
        // Lengths from 128 to 255 wrap to negative bytes but keep their low eight bits.
        this.header[3] = (byte)payload.length;
        frame.appendChunk(this.header);
        frame.appendChunk(payload);
        return frame.toByteArray();
    }

    /**
     * Sends one request made of an eight-byte command, the data and a sixteen-byte settings block,
     * then waits for a reply and stores the decimal number in it in barcodeDots. Write and read
     * timeouts become error 111, and no usable reply within five seconds becomes error 112.
     */
    public final void queryBarcodeWidth(byte[] data, int dataLength, int moduleSize) throws PrinterException {
        PortConnection connection = this.port;
        Vector parts = new Vector();
        byte[] settings = new byte[16];
        byte[] response = new byte[65];
        byte[] command = new byte[8];
        int result = 0;
        command[0] = 29;
        command[1] = 40;
        command[2] = 107;
        // Stores dataLength + 3 as two bytes, low byte first; for example, 300 gives 47 and then
        // 1.
        command[3] = ((byte)((dataLength + 3) % 256));
        command[4] = ((byte)((dataLength + 3) / 256));
        command[5] = 49;
        command[6] = 80;
        command[7] = 48;
        parts.addElement(command);
        int total = command.length + 0;
        if(data != null) {
            parts.addElement(data);
            total += data.length;
        }

        System.arraycopy(new byte[0], 0, settings, 0, 4);
        byte[] sizeSetting = new byte[4];
        // Settings bytes 4 to 7 carry the module size in their last byte, and bytes 12 to 15 carry
        // a fixed level block.
        sizeSetting[1] = 49;
        sizeSetting[2] = 67;
        byte size = sizeSetting[3] = ((byte)moduleSize);
        System.arraycopy(sizeSetting, 0, settings, 4, 4);
        System.arraycopy(new byte[0], 0, settings, 8, 4);
        byte[] levelSetting = new byte[4];
        levelSetting[1] = 49;
        levelSetting[2] = 82;
        levelSetting[3] = 48;
        System.arraycopy(levelSetting, 0, settings, 12, 4);
        parts.addElement(settings);
        byte[] packet = new byte[total + settings.length];
        int pos = 0;
        for(int i = 0; i < parts.size(); i++) {
            byte[] part = (byte[])parts.elementAt(i);
            for(int k = 0; k < part.length; k++) {
                packet[pos++] = part[k];
            }
        }

        // The packet index is 8 command bytes plus the data plus 7 into the settings block, so
        // when dataLength equals data.length this rewrites the same module size byte.
        packet[dataLength + 15] = size;
        try {
            connection.write(packet);
        }
        catch(ChannelTimeoutException e) {
            throw new PrinterException(111, "", 0);
        }

        // The deadline is checked only after a read returns, so a read that blocks is limited only
        // by the port's own timeout.
        long deadline = System.currentTimeMillis() + 5000L;
        int received = 0;
        int start = 0;
        // 65535 marks "no complete answer found yet"
        while(received < 64) {
            byte[] chunk = new byte[64];
            int read;
            try {
                int remaining = 64 - received;
                // Asks for no more than the space left in the 64-byte window and caps a larger
                // count, so response never holds more than 64 reply bytes.
                read = connection.read(chunk, remaining);
                if(read > remaining) {
                    read = remaining;
                }

                System.arraycopy(chunk, 0, response, received, read);
            }
            catch(ChannelTimeoutException e) {
                throw new PrinterException(111, "", 0);
            }

            received += read;
            int last = received - 1;
            // response has 65 bytes, so this sentinel after the last received byte always fits and
            // stops the terminator scan below.
            response[received] = 127;
            int index = 0;
            while(true) {
                if(index >= last) {
                    start = 65535;
                    break;
                }

                byte b = response[index];
                // Looks for the byte pair 55 then 54, or 55 then 47, anywhere before the last
                // received byte, and the first match gives start.
                if(b == 55 && response[index + 1] == 54 || b == 55 && response[index + 1] == 47) {
                    start = index;
                    break;
                }

                index++;
            }

            if(start != 65535) {
                // A reply counts as complete only when a zero byte follows the marker and the byte
                // just before that zero is 48; otherwise reading goes on.
                while(index < received && response[index] != 0) {
                    index++;
                }

                if(response[index] == 0) {
                    index--;
                    if(response[index] != 48) {
                        start = 65535;
                    }
                }
                else {
                    start = 65535;
                }
            }

            if(start != 65535) {
                break;
            }

            if(deadline - System.currentTimeMillis() < 0L) {
                throw new PrinterException(112, "", 0);
            }
        }

        if(start == 65535) {
            throw new PrinterException(111, "", 0);
        }

        int cursor;
        // Builds result from consecutive ASCII digits starting two bytes after the marker,
        // stopping at the first non-digit. For example, bytes "384" give 3, then 38, then 384.
        for(cursor = (byte)(start + 2); cursor < received; cursor = (byte)(cursor + 1)) {
            int value = response[cursor];
            if(value < 48 || 57 < value) {
                break;
            }

            value -= 48;
            result = result * 10 + value;
        }

        int skip = cursor + 1;
        while(true) {
            skip = (byte)skip;
            if(skip >= received) {
                break;
            }

            byte b = response[skip];
            if(b < 48 || 57 < b) {
                break;
            }

            skip++;
        }

        // Replaces the estimate from buildBarcodeCommand with the value the printer reported.
        this.barcodeDots = result;
    }
}
