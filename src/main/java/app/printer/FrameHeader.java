/*
 * Builds a short fixed command byte sequence that carries a frame number as two digit characters,
 * and stores it in frameBytes.
 */
package app.printer;

import common.ByteWriter;

public final class FrameHeader {
    public byte[] frameBytes = null;
    public final byte format;

    public FrameHeader(int frameNo) {
        byte[] lo = {29, 68, 48};
        // Last two decimal digits of the frame number as ASCII
        byte frameTen = (byte) ((frameNo % 100) / 10 + 48);
        byte frameUnit = (byte) (frameNo % 10 + 48);
        this.format = 83;
        if (frameTen < 32 || frameTen > 126) {
            frameTen = 48;
        }
        if (frameUnit < 32 || frameUnit > 126) {
            frameUnit = 48;
        }
        ByteWriter writer = new ByteWriter(22);
        writer.writeBytes(lo, lo.length);
        writer.writeInt(this.format, 1);
        writer.writeInt(48, 1);
        // For frameNo 1234 these are '3' and '4'. Only the last two digits survive, so 34 and 134
        // produce identical bytes.
        writer.writeInt(frameTen, 1);
        writer.writeInt(frameUnit, 1);
        writer.writeInt(52, 1);
        writer.writeInt(49, 1);
        this.frameBytes = new byte[writer.size()];
        System.arraycopy(writer.stream.toByteArray(), 0, this.frameBytes, 0, writer.size());
    }
}
