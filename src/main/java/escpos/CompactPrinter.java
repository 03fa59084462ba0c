/*
 * Turns text, feed and status requests into byte sequences for a printer connection, and reads the
 * printer's one-byte status reply. The constructor first collects charset alias lists so that the
 * setCharset call inside it can map a name to a code page. It then copies connection settings from
 * PrinterConfig and picks paper width and rotation from retryCount. queryStatus stores the polled
 * byte in statusByte, which getStatusFlags later masks. writeData2 and printAndFeed either queue
 * bytes into buffer while buffering and add elapsed-time estimates, or write them out at once.
 */
package escpos;

import app.printer.PrinterDriver;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.Vector;

import app.printer.BarcodeConfig;
import app.printer.ByteBuilder;
import errors.PrinterException;
import port.ChannelTimeoutException;
import port.PortConnection;

public final class CompactPrinter extends PrinterSessionBase {
    /**
     * Every charset the JVM offers, sorted by name; the constructor scans it on each construction.
     */
    public static final SortedMap CHARSET_MAP = Charset.availableCharsets();
    /**
     * Lower-cased aliases gathered in the constructor; setCharset maps a name found here to code
     * page 932.
     */
    public final ArrayList shiftJisAliases = new ArrayList();
    /**
     * Lower-cased aliases gathered in the constructor; setCharset maps a name found here to code
     * page 65001.
     */
    public final ArrayList utf8Aliases = new ArrayList();
    /**
     * Last byte stored by queryStatus, as an unsigned value with the adjustments made in
     * readStatusByte; it stays 0 until the first successful poll and keeps its old value when a
     * poll fails.
     */
    public int statusByte = 0;
    /**
     * The constructor sets this to false, so writeData2 ignores ESC 0x1E timing unless a caller
     * sets it back to true.
     */
    public boolean statusEnabled = true;
    // style holds style flags, size holds two character size nibbles
    @Override
    public final int printText( int style, int size, String text ) throws PrinterException {
        // Invalid input returns 1101 before anything is sent.
        if (text == null) {
            return 1101;
        }
        // Rejects only a nonzero style with none of the bits 1, 2, 8, 16 or 128 set; for example
        // style 4 fails every test and returns 1101, while style 5 passes because bit 1 is set.
        if (0 != style && 1 != (style & 1) && 2 != (style & 2) && 8 != (style & 8) && 16 != (style & 16) && 128 != (style & 128)) {
            return 1101;
        }
        if (255 < size) {
            return 1101;
        }
        // The upper nibble is the horizontal factor and the lower nibble the vertical; size 0x21
        // gives hsize 2 and vsize 1, and each must be at most 7.
        int hsize = (size & 0xf0) >> 4;
        if (hsize > 7) {
            return 1101;
        }
        int vsize = size & 0xf;
        if (vsize > 7) {
            return 1101;
        }
        String result = new String("").concat("");
        // Bit 1 takes precedence, so when both bit 1 and bit 2 are set only the bit 1 branch adds
        // to the prefix.
        if (1 == (style & 1)) {
            result += "";
        } else {
            result += 2 == (style & 2) ? "" : "";
        }
        if (8 == (style & 8)) {
            result += "";
        }
        if (16 == (style & 16)) {
            result += "";
        }
        if (128 == (style & 128)) {
            result += "";
        }
        // A size prefix is added only for a nonzero nibble; the formatted argument is the
        // multiplier 2..8, so size 0x00 adds no size bytes.
        if ((hsize + 1) > 1) {
            result += '\u001b';
            result += String.format("", (hsize + 1));
        }
        if ((vsize + 1) > 1) {
            result += '\u001b';
            result += String.format("", (vsize + 1));
        }
        // The built prefix goes in front of the text and the whole string is sent through the
        // one-argument printText.
        result += text;
        printText(result);
        return 0;
    }

    @Override
    public final int queryStatus() {
        // Stays 1104 when readStatusByte throws; the exception is swallowed, so callers only see
        // the code.
        int result = 1104;
        try {
            // statusByte changes only when the read succeeds.
            statusByte = readStatusByte();
            result = 0;
        } catch (Exception io) {
        }
        return result;
    }

    @Override
    public final int printLine() throws PrinterException {
        String sequence = "";
        // The line sequence is produced by formatting with the argument 16 and sent as text; the
        // method always returns 0.
        sequence += String.format("", 16);
        printText(sequence);
        return 0;
    }

    /**
     * Sends a status request, then polls for up to eight rounds. It returns the byte as an
     * unsigned 0..255 value, and throws when the final round does not leave exactly one byte.
     */
    public final int readStatusByte() throws Exception {
        final int PACKET_TIMEOUT          = 2000;
        // Only the first three of the 11 bytes are set; the other eight stay zero, and all 11 are
        // sent.
        byte[] startHeader = new byte[11];
        startHeader[0]      = (byte)0x10;     // DLE
        startHeader[1]        = (byte)0x04;     // EOT
        startHeader[2]        = (byte)5;

        try {
            // A PrinterException is turned into a plain Exception, which queryStatus reports as
            // 1104.
            sendAndWait(startHeader, false);
        } catch (PrinterException ex) {
            throw new Exception("");
        }
        int result = 0;
        byte[] data = {};
        byte[] buffer = new byte[64];

        long limitTime;
        int  last         = 0;
        int  dup          = 0;

        // Polls until the same single status byte has been read repeatedly
        for( int timeout = 0 ; timeout < 8 ; timeout++ )
        {
            try
            {
                // Each round first sends an empty array before it reads.
                sendAndWait( data, false ) ;
            }
            catch( PrinterException ex )
            {
                throw new Exception( "" ) ;
            }

            // Each round reads for up to 2000 ms and stops at the first read that returns any
            // bytes.
            limitTime = System.currentTimeMillis() + PACKET_TIMEOUT ;

            do
            {
                try
                {
                    // A ChannelTimeoutException ends the whole poll at once, while a read of 0
                    // bytes keeps retrying until the time limit.
                    result = ((PortConnection) connection).read( buffer , buffer.length ) ;
                }
                catch( ChannelTimeoutException ex )
                {
                    throw new Exception( "" ) ;
                }

                if ( result > 0 )
                {
                    ((PortConnection) connection).handleResponse( buffer , result ) ;
                    break ;
                }
            }
            while( limitTime > System.currentTimeMillis() ) ;
            // A reply made of one byte repeated counts as one byte: 0x12 0x12 0x12 gives fix 3,
            // which equals result, so result becomes 1; 0x12 0x13 gives fix 1 and stays at 2.
            if ( result > 1 )
            {
                // A reply of one repeated byte counts as a single byte
                int cnt = 1, fix = 1 ;
                while ( cnt < result )
                {
                    if ( buffer[0] == buffer[cnt] )
                    {
                        ++fix ;
                        cnt++ ;
                    }
                    else
                        break ;
                }
                if ( fix == result ) result = 1 ;
            }

            // dup counts rounds in a row that return the same single byte. Starting with last at
            // 0, the byte 0x12 seen three rounds in a row gives result 0, then dup 1, then dup 2,
            // and the loop breaks with result 1.
            if ( result == 1 )
            {
                if ( buffer[0] == (byte)last )
                {
                    if ( ++dup > 1 )
                        break;
                }
                else
                {
                    // A single byte that differs from the last one clears result, so a poll whose
                    // final round brings a new byte fails.
                    result = 0;
                    dup = 0;
                }

                last = buffer[0] ;
            }
            else
            {
                // An empty or multi-byte reply resets the tracking, so the next single byte is
                // compared against 0.
                dup  = 0;
                last = 0;
            }
        }
        // Without an early break, the state of round eight decides; a byte repeated once in rounds
        // seven and eight still passes.
        if ( result != 1 ) {
            throw new Exception("");
        }
        result = buffer[0];
        // Turns the signed byte into 0..255; for example -110 becomes 146 (0x92).
        if ( result < 0 ) result += 256 ;
        // When bit 4 or bit 5 is set, bit 7 is cleared: 0x92 becomes 0x12, while 0x82 stays 0x82.
        if ( (result & 0x30) != 0 )
        {
            result &= ~0x80 ;
        }
        return result;
    }
    @Override
    public final int checkStatus(int drawer) {
        // Returns 1101 whatever drawer is passed and sends nothing.
        int result = 1101;
        return result;
    }
    public CompactPrinter(String charset, PrinterConfig cfg) {
        boolean foundShiftJis = false;
        boolean foundUtf8 = false;
        // Each alias list takes the aliases of only the first charset whose lower-cased name
        // matches; the found flags stop any later match from adding more.
        for (Iterator i = CHARSET_MAP.values().iterator(); i.hasNext();) {
            Charset cs = (Charset)i.next();
            if (!foundShiftJis && cs.name().toLowerCase().equals("")) {
                for (String alias : cs.aliases()) {
                    shiftJisAliases.add(alias.toLowerCase());
                }
                foundShiftJis = true;
            } else if (!foundUtf8 && cs.name().toLowerCase().equals("")) {
                for (String alias : cs.aliases()) {
                    utf8Aliases.add(alias.toLowerCase());
                }
                foundUtf8 = true;
            }
        }

        // This runs after the alias lists are filled so that setCharset can find the name in them.
        this.setCharset(charset) ;
        this.connection = cfg.connection;
        this.retryCount = cfg.retries;
        this.endSequence = cfg.endMarker;
        this.unit = 1;
        this.lineHeight = 0;
        this.lineSpacing = 0;
        this.printerName = new String(new char[]{});
        this.printerDriver = new PrinterDriver(23, null);
        this.config = new BarcodeConfig(this.printerDriver);
        this.timeBase = 8000;
        this.pageCount = 12;
        // These later values replace the 0 set just above; adjustPosition and the line factor use
        // 24 and 34.
        this.lineHeight = 24;
        this.lineSpacing = 34;
        this.heightTable = "";
        this.widthList = "";
        this.widthTableName = "";
        this.dataSize = 938;
        this.useHighDensity = false;
        this.supportsBitmap = false;
        this.lineCount = 1;
        this.statusEnabled = false;
        // retryCount, copied from cfg.retries, picks the paper width and rotation; for example
        // 12002 gives 576 rotated, and any unlisted value gives 576 not rotated.
        switch (this.retryCount) {
            case 11001:
                this.paperWidth = 384;
                this.fontName = "";
                this.rotated = false;
                break;
            case 11003:
                this.paperWidth = 832;
                this.fontName = "";
                this.rotated = true;
                break;
            case 12001:
                this.paperWidth = 384;
                this.fontName = "";
                this.rotated = true;
                break;
            case 12002:
                this.paperWidth = 576;
                this.fontName = "";
                this.rotated = true;
                break;
            default:
                this.paperWidth = 576;
                this.fontName = "";
                this.rotated = false;
                break;
        }

        this.config.applySpeedProfile( 100 ) ;
        this.autoCut = true;
        this.bitmapCapable = false;
        this.capabilities = 2;
        this.canRotate = false;
        this.config.startPosition = 203;
        this.config.endPosition   = 203;
        this.config.verticalScale   = 1;
        this.config.horizontalScale = 1;
        int multiplier = 1;
        float lineFactor = 102.0f/Float.valueOf(this.lineSpacing);
        multiplier = Math.round(lineFactor);
        // Position setup uses the width and line values chosen above, so it must come after the
        // switch; ready is set only once it is done.
        computeOffset(this.pageCount);
        adjustPosition(this.paperWidth, this.lineHeight, this.lineHeight, this.lineSpacing);
        this.ready = true;
    }
    @Override
    public final void resetTimeout() {
        // Clears the timeout counter; the manager calls this last during connection setup.
        this.timeout = 0;
    }
    @Override
    public final int writeData2( byte[] data ) throws PrinterException {
        // In state 1 the bytes are only recorded in printedPages and are not sent.
        if (this.state == 1){
            this.printedPages.add(data);
        }
        else {
            // While buffering, the bytes are queued and scanned for timing: ESC p (0x1B 0x70)
            // followed by a mode of 0, 1, '0' or '1' and two more bytes adds their unsigned sum
            // under key 9. For example 1B 70 00 19 FA adds 25 + 250 = 275.
            if (this.buffering) {
                this.buffer.add(data);
                int i = 1;
                while (i < data.length) {
                    if (data[i - 1] == 0x1b && data[i] == 0x70) {
                        if (i + 3 < data.length &&
                            (data[i + 1] == 0 ||
                             data[i + 1] == 1 ||
                             data[i + 1] == '0' ||
                             data[i + 1] == '1')) {
                           addElapsed(9,
                                      (data[i + 2] & 0xff) + (data[i + 3] & 0xff));
                        }
                        // The index moves past the four command bytes whether or not a time was
                        // added.
                        i = i + 4;
                    }
                    // ESC 0x1E adds one unit under key 11, but only when statusEnabled is true.
                    if (statusEnabled && data[i - 1] == 0x1b && data[i] == 0x1e){
                        addElapsed(11, 1);
                        i = i+1;
                    }
                    i++;
                }
                // Queued data is not written here; the method returns 0 after queuing.
                return 0;
            }
            else
                writeData(data);
        }
        return 0;
    }
    @Override
    public final void close() {
        // Closing the session only disconnects.
        disconnect();
    }
    @Override
    public final void initialize() throws PrinterException {
        byte[] data = null;
        Vector vec = new Vector();
            // Both families build an empty chunk here; the code below joins every chunk in vec and
            // sends the result in one call.
            switch (this.printerDriver.family){
                case 22:
                    data = new byte[]{};
                    break;
                default:
                    data = new byte[]{};
                    break;
            }
        vec.addElement(data);
        int sz = 0;
        // The total length is summed first so that sendData is sized exactly before copying.
        for (int i = 0; i < vec.size(); i++) {
            data = (byte[]) vec.elementAt(i);
            sz += data.length;
        }
        byte[] sendData = new byte[sz];
        int j = 0;
        byte[] bt = null;
        for (int i = 0; i < vec.size(); i++) {
            bt = (byte[]) vec.elementAt(i);
            for (int k = 0; k < bt.length; k++) {
                sendData[j++] = bt[k];
            }
        }
        this.sendAndWait(sendData,false);
    }
    @Override
    public final void setCharset( String charset )
    {
        if( charset == "" )
        {
            // With the default name, the encoding comes from a system property and the code page
            // is 0.
            this.encodingName = System.getProperty( "" ) ;
            this.codePage = 0 ;
        }
        else
        {
            this.encodingName = charset ;

            // Lookup is done on the lower-cased name; a name found in neither list gives code page
            // 0.
            if (shiftJisAliases.contains( this.encodingName.toLowerCase() ))
                this.codePage = 932;
            else if (utf8Aliases.contains( this.encodingName.toLowerCase() ))
                this.codePage = 65001;
            else
                this.codePage = 0 ;
        }
    }


    @Override
    public final int getStatusFlags() {
        // Keeps bits 7, 5 and 4; a statusByte of 0x12 gives 0x10. Because readStatusByte clears
        // bit 7 whenever bit 4 or 5 is set, bit 7 only shows up when both are clear.
        final int ERROR_MASK = 0xB0;
        int val = this.statusByte & ERROR_MASK;
        return val;
    }

    @Override
    public final int printAndFeed() throws PrinterException {
        int row = 1;
        ByteBuilder bb = new ByteBuilder();
        // ESC J with an argument of 0, followed by the driver's line-feed bytes for one row and
        // lineCount.
        bb.appendChunk(new byte[]{ 27, 74, 0 });
        byte[] lf =  printerDriver.printAndFeedLines(row, lineCount);
        bb.appendChunk(lf);
        // While buffering, the bytes are queued and one row is added under key 7; otherwise they
        // are written at once.
        if (this.buffering){
            this.buffer.add(bb.toByteArray());
            addElapsed(7, row);
        }
        else
            writeData(bb.toByteArray());
        return 0;
    }
}
