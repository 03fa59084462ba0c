package imaging;

import java.io.ByteArrayOutputStream;

/**
 * A 1-bit image: rows of bytesPerRow bytes, most significant bit leftmost, 1 for a dark dot.
 * The commands it builds take the whole row width; left and paperDots are set by the caller's
 * position commands. turned prints the image rotated by 180 degrees.
 */
public final class ImageData {
    public final byte[] data;
    public final int bytesPerRow;
    public final int rows;

    public ImageData( byte[] data, int bytesPerRow, int rows, boolean unused ) {
        this.data = data;
        this.bytesPerRow = bytesPerRow;
        this.rows = rows;
    }

    private boolean dot( int x, int y, boolean turned ) {
        if ( turned ) {
            // Mirroring both axes gives the 180-degree turn: with bytesPerRow 2 and 10 rows, (0,
            // 0) reads (15, 9). The padding bits at the end of each row end up at its start.
            x = this.bytesPerRow * 8 - 1 - x;
            y = this.rows - 1 - y;
        }
        return ( this.data[ y * this.bytesPerRow + x / 8 ] & ( 0x80 >> ( x % 8 ) ) ) != 0;
    }

    // GS ( L (GS 8 L when longer) fn 83: define download graphics key, monochrome raster
    private byte[] defineGraphics( byte key, boolean turned ) {
        int width = this.bytesPerRow * 8;
        byte[] raster = new byte[ this.bytesPerRow * this.rows ];
        for ( int y = 0; y < this.rows; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                if ( dot( x, y, turned ) ) {
                    raster[ y * this.bytesPerRow + x / 8 ] |= (byte) ( 0x80 >> ( x % 8 ) );
                }
            }
        }
        // The 11 parameter bytes from m through c count in the length along with the raster.
        int length = 11 + raster.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream( length + 7 );
        // 48 bytes by 1000 rows gives 48011 and the two-byte form; 2000 rows gives 96011, which
        // needs the four-byte GS 8 L length.
        if ( length <= 65535 ) {
            out.write( new byte[]{ 29, 40, 76, (byte) length, (byte) ( length >> 8 ) }, 0, 5 );
        } else {
            out.write( new byte[]{ 29, 56, 76, (byte) length, (byte) ( length >> 8 ), (byte) ( length >> 16 ), (byte) ( length >> 24 ) }, 0, 7 );
        }
        // Both key bytes are the same character, and the width covers whole rows including
        // padding.
        out.write( new byte[]{ 48, 83, 48, key, key, 1, (byte) width, (byte) ( width >> 8 ), (byte) this.rows, (byte) ( this.rows >> 8 ), 49 }, 0, 11 );
        out.write( raster, 0, raster.length );
        return out.toByteArray();
    }

    // Defines download graphics "99", which the caller then prints
    public byte[] toRasterGraphics( int left, int paperDots, boolean turned ) {
        return defineGraphics( (byte) '9', turned );
    }

    // ESC * 33 (24-dot double density) bands, each printed with ESC J 24
    public byte[] toDotImage( int left, int paperDots, boolean turned ) {
        int width = this.bytesPerRow * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for ( int top = 0; top < this.rows; top += 24 ) {
            out.write( new byte[]{ 27, 42, 33, (byte) width, (byte) ( width >> 8 ) }, 0, 5 );
            for ( int x = 0; x < width; x++ ) {
                // Each column gets three bytes, top band first, each with its top dot in the high
                // bit; rows past the image stay blank.
                for ( int band = 0; band < 24; band += 8 ) {
                    int value = 0;
                    for ( int bit = 0; bit < 8; bit++ ) {
                        int y = top + band + bit;
                        if ( y < this.rows && dot( x, y, turned ) ) {
                            value |= 0x80 >> bit;
                        }
                    }
                    out.write( value );
                }
            }
            // Feeds exactly one band height, so the next band starts directly below.
            out.write( new byte[]{ 27, 74, 24 }, 0, 3 );
        }
        return out.toByteArray();
    }

    // Defines download graphics "00", which the caller then prints
    public byte[] toByteArray() {
        return defineGraphics( (byte) '0', false );
    }
}
