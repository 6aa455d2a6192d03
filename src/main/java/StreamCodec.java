/**
 * Declares byte and int stream reads, int writes, seeking, range checks and a flag setter.
 */
interface StreamCodec {
   void setFlag(byte mode, boolean enabled);

   boolean checkRange(boolean strict, long position);

   void writeInt(int value);

   int readByte(byte mode);

   void seekTo(int position);

   int readInt(int mode);
}
