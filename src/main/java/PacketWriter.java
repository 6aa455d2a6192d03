/*
 * Writes floats into the inherited byte buffer as four bytes and advances position by four:
 * putFloat writes them low byte first, putFloatFlagged high byte first. setRenderState instead
 * writes shared static state and then asks ScreenManager to refresh. Each method increments a
 * static call counter. Each wraps any RuntimeException with a message made of one of three
 * strings, built once at class load through the XOR helpers, followed by its arguments.
 */
import jaclib.memory.Stream;

final class PacketWriter extends BitReader {
   static int floatCalls = 0;

   /**
    * Set to 2 by putFloatFlagged when its flag is true; nothing here resets it.
    */
   static int pendingFlag = 0;
   static int flaggedFloatCalls = 0;
   static int renderStateCalls = 0;
   private static final String[] errorMessages =
      {xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
   
   /**
    * Stores state and value in shared statics, resets InputState2.x to -1, then calls refresh last
    * so it sees the new values.
    */
   static final void setRenderState(int state, int value) {
      try {
         RenderState2.state = state;
         renderStateCalls++;
         InputState2.x = -1;
         CameraState.value = value;
         ScreenManager.refresh(7);
      } catch (RuntimeException runtimeexception) {
         throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(errorMessages[0]).append(state).append(',').append(value).append(')').toString());
      }
   }
   
   final void putFloat(byte guard, float f) {
      try {
         floatCalls++;
         int bits = Stream.floatToRawIntBits(f);
         // The divisor (guard + 61) / 41 is zero for guard -101 to -21. Those guards throw
         // ArithmeticException before any byte is written, and the exception is wrapped like any
         // other RuntimeException.
         int check = -109 % ((guard - -61) / 41);
         bytes[position++] = (byte) bits;
         // Java uses only the low 5 bits of an int shift distance, so these three shifts are 8, 16
         // and 24.
         bytes[position++] = (byte) (bits >> 1605564680);
         bytes[position++] = (byte) (bits >> -502600112);
         bytes[position++] = (byte) (bits >> 1892799000);
      } catch (RuntimeException runtimeexception) {
         throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(errorMessages[1]).append(guard).append(',').append(f).append(')').toString());
      }
   }
   
   final void putFloatFlagged(boolean flag, float f) {
      try {
         flaggedFloatCalls++;
         int bits = Stream.floatToRawIntBits(f);
         // The effective shifts here are 24, 16 and 8, so the most significant byte comes first.
         bytes[position++] = (byte) (bits >> -1657047336);
         bytes[position++] = (byte) (bits >> 1297292976);
         bytes[position++] = (byte) (bits >> -1190058648);
         bytes[position++] = (byte) bits;
         if (flag) pendingFlag = 2;
      } catch (RuntimeException runtimeexception) {
         throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(errorMessages[2]).append(flag).append(',').append(f).append(')').toString());
      }
   }


   /**
    * Changes only a single-character input; any other length is returned unchanged.
    */
   private static char[] xorChars(String d) {
      char[] chars = d.toCharArray();
      if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x24); // $
      return chars;
   }

   /**
    * XORs each char in place with a key that repeats every five positions, then interns the
    * result. The passed array is modified, since copy refers to the same array.
    */
   private static String xorToString(char[] chars) {
      int length = chars.length;
      char[] copy = chars;
      for (int i = 0; (length = length) > i; i++) {
         char[] target = copy;
         int index = i;
         char c = target[index];
         int key;
         switch (i % 5) {
            case 0: key = 81; break;
            case 1: key = 50; break;
            case 2: key = 53; break;
            case 3: key = 83; break;
            default: key = 36; break;
         }
         target[index] = (char) (c ^ key);
      }
      return new String(copy).intern();
   }

   /**
    * size is handed straight to the BitReader constructor.
    */
   PacketWriter(int size) {
      super(size);
   }
}
