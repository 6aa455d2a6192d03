/**
 * Tests an int against a fixed bit mask and counts each call in the shared static instanceCount.
 * Any runtime failure is rethrown through ExceptionWrapper, with the three arguments appended to a
 * message.
 */
final class BitFlags extends ListNode {

   private static final String message = decode(decode(""));
   int tag;
   static int index;
   static int instanceCount;
   int offsetX;


   static final boolean hasFlag(int flags, int extra, int guard) {
      try {
         // Throws ArithmeticException for some arguments.
         int unused = 33 / ((guard - 20) / 41);
         ++instanceCount;
         // The mask 0xc580 covers bits 7, 8, 10, 14 and 15. For example, flags 0x0080 returns
         // true, while flags 0x0001 returns false.
         if((flags & 0xc580) == 0) {
            return false;
         }

         return true;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, message + flags + ',' + extra + ',' + guard + ')');
      }
   }

   public BitFlags() {}

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 39);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "\u0014\u001aJu'".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
