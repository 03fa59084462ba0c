/*
 * Appends raw bytes and little-endian integers to an in-memory stream that grows past its initial
 * capacity as needed.
 */
package common;

import java.io.ByteArrayOutputStream;

public final class ByteWriter {
    public final ByteArrayOutputStream stream;

    public ByteWriter( int capacity ) {
        this.stream = new ByteArrayOutputStream( capacity );
    }

    public void writeBytes( byte[] data, int count ) {
        this.stream.write( data, 0, count );
    }

    // Writes the low count bytes of value, least significant first
    public void writeInt( int value, int count ) {
        for ( int index = 0; index < count; index++ ) {
            // 0x1234 with count 2 writes 0x34, then 0x12.
            this.stream.write( value >> ( 8 * index ) & 0xFF );
        }
    }

    public int size() {
        return this.stream.size();
    }
}
