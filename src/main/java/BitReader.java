// A byte buffer with a cursor: big-endian reads and writes, MIDI variable-length numbers.
class BitReader {
   byte[] bytes;
   int position;

   BitReader(byte[] bytes) {
      this.bytes = bytes;
      this.position = 0;
   }

   /**
    * Starts at a fixed size that never grows, so writing past it throws
    * ArrayIndexOutOfBoundsException.
    */
   BitReader(int size) {
      this.bytes = new byte[size];
      this.position = 0;
   }

   final int readUnsignedByte(int guard) {
      return this.bytes[this.position++] & 255;
   }

   final byte readByte(int guard) {
      return this.bytes[this.position++];
   }

   // A count of 0..32767: one byte below 128, else two bytes with the top bit set.
   final int readCount(int guard) {
      // Peeks at the first byte without moving; a two-byte count drops its flag by subtracting
      // 32768, e.g. 0x81 0x02 reads as 0x8102 - 32768 = 258.
      return (this.bytes[this.position] & 255) < 128 ? this.readUnsignedByte(255) : this.readUnsignedShort(-14795) - 32768;
   }

   final int readUnsignedShort(int guard) {
      this.position += 2;
      // Advances first, then reads back the two bytes just passed.
      return ((this.bytes[this.position - 2] & 255) << 8) + (this.bytes[this.position - 1] & 255);
   }

   final int readMedium(int guard) {
      this.position += 3;
      return ((this.bytes[this.position - 3] & 255) << 16) + ((this.bytes[this.position - 2] & 255) << 8) + (this.bytes[this.position - 1] & 255);
   }

   final int readInt(int guard) {
      this.position += 4;
      // A top byte of 128 or more makes the result negative, since the shift lands in the sign
      // bit.
      return ((this.bytes[this.position - 4] & 255) << 24) + ((this.bytes[this.position - 3] & 255) << 16) + ((this.bytes[this.position - 2] & 255) << 8) + (this.bytes[this.position - 1] & 255);
   }

   // A run of bytes ended by a zero byte.
   final String readString(byte guard) {
      int start = this.position;
      // Stops one past the zero byte, which the string's length then leaves out; with no zero byte
      // the read runs off the array.
      while(this.bytes[this.position++] != 0) {
      }

      return new String(this.bytes, start, this.position - start - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
   }

   final void readBytes(int length, int offset, int guard, byte[] target) {
      System.arraycopy(this.bytes, this.position, target, offset, length);
      this.position += length;
   }

   /**
    * Seven bits a byte, highest group first; b keeps the signed byte, so b < 0 means its top bit
    * asks for another byte, e.g. 0x81 0x00 gives 128.
    */
   final int readVarInt(int guard) {
      int value = 0;
      int b;
      do {
         b = this.bytes[this.position++];
         value = (value << 7) | (b & 127);
      } while(b < 0);

      return value;
   }

   final void writeByte(int guard, int value) {
      this.bytes[this.position++] = (byte)value;
   }

   final void writeShort(byte guard, int value) {
      this.bytes[this.position++] = (byte)(value >> 8);
      this.bytes[this.position++] = (byte)value;
   }

   final void writeInt(byte guard, int value) {
      this.bytes[this.position++] = (byte)(value >> 24);
      this.bytes[this.position++] = (byte)(value >> 16);
      this.bytes[this.position++] = (byte)(value >> 8);
      this.bytes[this.position++] = (byte)value;
   }

   final void writeVarInt(int value, int guard) {
      // Emits a byte for each 7-bit group from the highest nonzero one down, its top bit set; 128
      // becomes 0x81 then 0x00.
      for(int shift = 28; shift > 0; shift -= 7) {
         if((value >>> shift) != 0) {
            this.bytes[this.position++] = (byte)(value >>> shift | 128);
         }
      }

      this.bytes[this.position++] = (byte)(value & 127);
   }

   // Writes the length of the block just written into the four bytes before it.
   final void writeLength(int length, byte guard) {
      // The caller must have left four bytes before the block; for a 10-byte block they are at
      // position - 14 to position - 11.
      this.bytes[this.position - length - 4] = (byte)(length >> 24);
      this.bytes[this.position - length - 3] = (byte)(length >> 16);
      this.bytes[this.position - length - 2] = (byte)(length >> 8);
      this.bytes[this.position - length - 1] = (byte)length;
   }
}
