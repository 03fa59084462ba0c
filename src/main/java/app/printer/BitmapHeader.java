/*
 * Builds a fixed header byte array for a bitmap of the given width and height, written through
 * ByteWriter and then copied out into header.
 */
package app.printer;

import common.ByteWriter;

public final class BitmapHeader {
    public byte[] header = null;

    public BitmapHeader(int width, int height) {
        byte[] printerBMPTitle = {29, 40, 122};
        byte[] filetile = {71, 114, 97, 121, 66, 77, 80, 32, 32, 32};
        // The size is half the width rounded up, times height, plus 14. For width 5 and height 10
        // that is 3*10 + 14 = 44.
        int size = (((width + 1) / 2) * height) + 14;
        ByteWriter writer = new ByteWriter(22);
        writer.writeBytes(printerBMPTitle, printerBMPTitle.length);
        writer.writeBytes(filetile, filetile.length);
        writer.writeInt(size, 4);
        writer.writeInt(40, 2);
        writer.writeInt(4, 2);
        writer.writeInt(1, 1);
        writer.writeInt(1, 1);
        writer.writeInt(width, 4);
        writer.writeInt(height, 4);
        this.header = new byte[writer.size()];
        System.arraycopy(writer.stream.toByteArray(), 0, this.header, 0, writer.size());
    }
}
