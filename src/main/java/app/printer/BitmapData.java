/*
 * Converts an Android bitmap, scaled first when a target width is given, into a packed one-bit row
 * buffer, then re-slices that buffer column by column for band printing. The constructor fills
 * every field; columns() reads data, bytesPerRow and info.height, and toStrips and toRaster only
 * pick the band height.
 */
package app.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;

import errors.PrinterException;

/**
 * A bitmap as rows of bytesPerRow bytes, one bit per dot, most significant bit leftmost, 1 for a
 * dark dot. leftOffset dots of each row are used; the rest of the last byte is blank padding.
 */
public final class BitmapData {
    public final byte[] data;
    public final int bytesPerRow;
    public final int widthDots;
    public final int leftOffset;
    public final Info info;

    public static final class Info {
        public final int height;

        Info( int height ) {
            this.height = height;
        }
    }

    /**
     * width is the width in dots to scale to; -11 (any value below 1) keeps the bitmap's own width.
     * A dot is dark when it is at least half opaque and its luminance is below half; shift and
     * graphics do not change the conversion.
     */
    public BitmapData( Bitmap bitmap, int width, boolean shift, boolean graphics ) {
        if ( width > 0 && width != bitmap.getWidth() ) {
            // Height keeps the aspect ratio by integer division, floored at 1: a 200 x 100 bitmap
            // scaled to width 384 gets 100 * 384 / 200 = 192 rows.
            bitmap = Bitmap.createScaledBitmap( bitmap, width, Math.max( 1, bitmap.getHeight() * width / bitmap.getWidth() ), true );
        }
        int dots = bitmap.getWidth();
        int height = bitmap.getHeight();
        this.widthDots = dots;
        this.leftOffset = dots;
        // Rounds up to whole bytes: 100 dots take 13 bytes, and the last byte of each row holds 4
        // blank padding bits.
        this.bytesPerRow = ( dots + 7 ) / 8;
        this.data = new byte[ this.bytesPerRow * height ];
        int[] row = new int[ dots ];
        for ( int y = 0; y < height; y++ ) {
            bitmap.getPixels( row, 0, dots, 0, y, dots, 1 );
            for ( int x = 0; x < dots; x++ ) {
                int pixel = row[x];
                // The weights sum to 1000, keeping the result in 0..255: opaque white gives 255
                // and stays light, opaque black gives 0 and turns dark; a dot with alpha below 128
                // stays light whatever its colour.
                int luminance = ( 299 * ( pixel >> 16 & 0xFF ) + 587 * ( pixel >> 8 & 0xFF ) + 114 * ( pixel & 0xFF ) ) / 1000;
                if ( ( pixel >>> 24 ) >= 128 && luminance < 128 ) {
                    // x = 10 sets mask 0x20 in byte 1 of its row.
                    this.data[ y * this.bytesPerRow + x / 8 ] |= (byte) ( 0x80 >> ( x % 8 ) );
                }
            }
        }
        this.info = new Info( height );
    }

    // Column format of the rows top..top+rows-1: per dot column, rows / 8 bytes, top dot in the high bit
    private byte[] columns( int top, int rows ) {
        // Rows past the image height stay zero, which blanks the tail of the last band.
        int columnBytes = rows / 8;
        byte[] result = new byte[ this.bytesPerRow * 8 * columnBytes ];
        for ( int x = 0; x < this.bytesPerRow * 8; x++ ) {
            for ( int r = 0; r < rows && top + r < this.info.height; r++ ) {
                if ( ( this.data[ ( top + r ) * this.bytesPerRow + x / 8 ] & ( 0x80 >> ( x % 8 ) ) ) != 0 ) {
                    // Column 5, band row 10 with 24 rows lands in byte 5 * 3 + 1 = 16 under mask
                    // 0x20.
                    result[ x * columnBytes + r / 8 ] |= (byte) ( 0x80 >> ( r % 8 ) );
                }
            }
        }
        return result;
    }

    // 24-dot high bands, each the data of GS * (bytesPerRow) 3
    public ArrayList toStrips() throws PrinterException {
        ArrayList strips = new ArrayList();
        // Height 50 gives bands at 0, 24 and 48; the last holds 2 image rows and 22 blank ones.
        for ( int top = 0; top < this.info.height; top += 24 ) {
            strips.add( columns( top, 24 ) );
        }
        return strips;
    }

    // The whole image as the data of GS * (bytesPerRow) (height rounded up to 32 dots, in bytes)
    public byte[] toRaster() throws PrinterException {
        return columns( 0, ( this.info.height + 31 ) / 32 * 32 );
    }
}
