/*
 * Turns printer operations into raw ESC/POS byte sequences, one small array per command, with no
 * state beyond family and no I/O; callers concatenate the arrays and send them. Methods taking
 * fonts or sizes validate through checkRange, which raises PrinterException module 106, while the
 * others encode their arguments as given.
 */
package app.printer;

import errors.PrinterException;

/**
 * Builds the ESC/POS command bytes for one printer family (22 for EscPosPrinter, 23 for
 * CompactPrinter). Every method returns a fresh array.
 */
public final class PrinterDriver {
    public final int family;

    public PrinterDriver( int family, Object unused ) {
        this.family = family;
    }

    // Throws when value is outside 0..max
    public static void checkRange( int value, String name, int max ) throws PrinterException {
        // Both ends are allowed: with max 8, values 0 through 8 pass and 9 throws.
        if ( value < 0 || value > max ) {
            throw new PrinterException( 106, "Invalid " + name + " specified", 0 );
        }
    }

    // LF: prints the pending line
    public byte[] lineFeed() {
        return new byte[]{ 10 };
    }

    // ESC { 0: upside-down printing off (images in rotated mode are turned in software)
    public byte[] upsideDownOff() {
        return new byte[]{ 27, 123, 0 };
    }

    // ESC a n: justification left / centre / right
    public byte[] alignLeft() {
        return new byte[]{ 27, 97, 0 };
    }

    public byte[] alignCenter() {
        return new byte[]{ 27, 97, 1 };
    }

    public byte[] alignRight() {
        return new byte[]{ 27, 97, 2 };
    }

    // GS L nL nH: left margin in dots
    public byte[] leftMargin( int dots ) {
        // nL comes first, then nH: 300 dots become 44, 1.
        return new byte[]{ 29, 76, (byte) ( dots % 256 ), (byte) ( dots / 256 ) };
    }

    // ESC J n: print and feed n dots (n <= 255)
    public byte[] feedDots( int dots ) {
        // The cast keeps only the low byte, so callers keep dots within 0..255.
        return new byte[]{ 27, 74, (byte) dots };
    }

    // GS v 0: raster image, width dots wide, rows of (width + 7) / 8 bytes, 1 = dark
    public byte[] rasterImage( byte[] raster, int left, int width ) {
        int bytesPerRow = ( width + 7 ) / 8;
        // Rows come from the array length, and any trailing bytes short of a full row are left
        // out: width 384 gives 48 bytes per row, so 4800 bytes give 100 rows and a 4808-byte
        // command.
        int rows = raster.length / bytesPerRow;
        byte[] command = new byte[ 8 + bytesPerRow * rows ];
        command[0] = 29;
        command[1] = 118;
        command[2] = 48;
        // Mode 0 is normal size; bytes 4..7 are xL xH (bytes per row) and yL yH (rows).
        command[3] = 0;
        command[4] = (byte) ( bytesPerRow % 256 );
        command[5] = (byte) ( bytesPerRow / 256 );
        command[6] = (byte) ( rows % 256 );
        command[7] = (byte) ( rows / 256 );
        System.arraycopy( raster, 0, command, 8, bytesPerRow * rows );
        return command;
    }

    // GS V m: cut at the current position, full at 100 percent, partial below
    public byte[] cut( int percent ) {
        return new byte[]{ 29, 86, (byte) ( percent >= 100 ? 0 : 1 ) };
    }

    // GS V m 0: feed to the cutting position and cut, full at 100 percent, partial below
    public byte[] feedAndCut( int percent ) {
        // The trailing 0 adds no feed beyond the cutting position.
        return new byte[]{ 29, 86, (byte) ( percent >= 100 ? 65 : 66 ), 0 };
    }

    // ESC d n: print and feed n lines, repeated for more than 255 lines
    public byte[] feedLines( int lines ) {
        ByteBuilder builder = new ByteBuilder();
        // 600 lines give three commands of 255, 255 and 90; zero or negative lines give an empty
        // array.
        for ( ; lines > 0; lines -= 255 ) {
            builder.appendChunk( new byte[]{ 27, 100, (byte) Math.min( lines, 255 ) } );
        }
        return builder.toByteArray();
    }

    public byte[] printAndFeedLines( int lines, int lineCount ) {
        return feedLines( lines );
    }

    // ESC M n: character font 0 (A), 1 (B), 2 (C)
    public byte[] selectFont( int font ) throws PrinterException {
        checkRange( font, "Font", 2 );
        return new byte[]{ 27, 77, (byte) font };
    }

    // ESC - n: underline 0 off, 1 thin, 2 thick
    public byte[] underline( int thickness ) {
        return new byte[]{ 27, 45, (byte) thickness };
    }

    // ESC r n: second print colour on / off
    public byte[] secondColorOn() {
        return new byte[]{ 27, 114, 1 };
    }

    public byte[] secondColorOff() {
        return new byte[]{ 27, 114, 0 };
    }

    // GS B 1: white/black reverse on
    public byte[] reverseOn() {
        return new byte[]{ 29, 66, 1 };
    }

    // ESC G 1: double-strike (bold) on
    public byte[] boldOn() {
        return new byte[]{ 27, 71, 1 };
    }

    // ESC ! n: double width (2) and double height (2) print mode
    public byte[] doubleSize( int width, int height ) {
        // ESC ! sets every print-mode bit at once, so this also clears the font, emphasized and
        // underline bits set through the same command; (2, 2) gives 0x30.
        return new byte[]{ 27, 33, (byte) ( ( width == 2 ? 32 : 0 ) | ( height == 2 ? 16 : 0 ) ) };
    }

    // GS ! n: character size multipliers 1..8, 0 counts as 1
    public byte[] characterSize( int width, int height ) throws PrinterException {
        checkRange( width, "Width", 8 );
        checkRange( height, "Height", 8 );
        // Width goes in the high nibble and height in the low, each minus one: (3, 2) gives 0x21,
        // and (0, 0) gives 0x00, normal size.
        int size = ( Math.max( width, 1 ) - 1 ) << 4 | ( Math.max( height, 1 ) - 1 );
        return new byte[]{ 29, 33, (byte) size };
    }

    // 1: FS & + FS C 1 (Kanji mode, Shift_JIS); 8: FS ( C 2 0 48 2 (UTF-8 encoding)
    public byte[] codeSystem( int system ) {
        if ( system == 8 ) {
            return new byte[]{ 28, 40, 67, 2, 0, 48, 2 };
        }
        // Any system other than 8 takes this branch, and its value is sent as the FS C argument.
        return new byte[]{ 28, 38, 28, 67, (byte) system };
    }
}
