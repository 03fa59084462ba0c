/*
 * Collects bytes as a list of byte-array chunks plus a running total, then joins them into one
 * array on demand. Single-byte writes add one-element chunks, while appendChunk stores the
 * caller's array reference as one chunk.
 */
package app.printer;

import java.util.Vector;

public final class ByteBuilder {
   public Vector chunks = null;
   /**
    * Must equal the sum of all chunk lengths, because toByteArray sizes its result from it.
    */
   public int length = 0;

   public ByteBuilder() {
      this.chunks = new Vector();
      this.length = 0;
   }

   public final void writeByte(byte value) {
      byte[] chunk;
      (chunk = new byte[1])[0] = value;
      this.chunks.addElement(chunk);
      ++this.length;
   }

   public final void writeChar(char value) {
      char[] chars = new char[1];
      chars[0] = value;
      // getBytes uses the platform default charset, so one char may add several bytes.
      this.appendChunk((new String(chars)).getBytes());
   }

   // Values above 255 are ignored; 128..255 are stored as their signed byte equivalent.
   public final void writeUnsignedByte(int value) {
      if (value > 255) {
         return;
      }

      if (value > 127) {
         value -= 256;
      }

      this.writeByte((byte)value);
   }

   public final void writeBytes(byte[] data, int offset, int count) {
      for(int index = offset; index < offset + count; ++index) {
         this.writeByte(data[index]);
      }

   }

   public final byte[] toByteArray() {
      byte[] result = new byte[this.length];
      int position = 0;

      for(int chunkIndex = 0; chunkIndex < this.chunks.size(); ++chunkIndex) {
         byte[] chunk;
         for(int byteIndex = 0; byteIndex < (chunk = (byte[])this.chunks.elementAt(chunkIndex)).length; ++byteIndex) {
            result[position++] = chunk[byteIndex];
         }
      }

      return result;
   }

   public final void appendChunk(byte[] data) {
      if (data != null) {
         this.chunks.addElement(data);
         this.length += data.length;
      }

   }

   /**
    * A count beyond data.length throws partway, after the earlier bytes are already written.
    */
   public final void writeFirstBytes(byte[] data, int count) {
      for(int index = 0; index < count; ++index) {
         this.writeByte(data[index]);
      }

   }
}
