/**
 * Stores one frame's layout values, narrowing width, maxLevel and startIndex to short and depth to
 * byte. The extra and flag arguments are not kept and appear only in the failure message. A static
 * reset clears the shared frames array and the timestamps.
 */
final class SpriteFrame {

   private static final String[] messages = {decode(decode("")), decode(decode(""))};
   short width;
   byte depth;
   int offsetY;
   static int frameCounter = 0;
   int heightPixels;
   int baseIndex;
   boolean visible;
   static Canvas2[] frames;
   int lineCount;
   static long[] timestamps;
   short maxLevel;
   short startIndex;
   int ident;


   public static void reset(int limit) {
      try {
         timestamps = null;
         frames = null;
         if(limit >= -54) {
            frames = null;
         }

      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[1] + limit + ')');
      }
   }

   SpriteFrame(int ident, int lineCount, int baseIndex, int offsetY, int startIndex, int width, int maxLevel, int extra, int depth, boolean flag, boolean visible, int heightPixels) {
      try {
         // The cast keeps only the low 16 bits, so a width of 70000 is stored as 4464.
         this.width = (short)width;
         this.ident = ident;
         this.maxLevel = (short)maxLevel;
         this.heightPixels = heightPixels;
         this.lineCount = lineCount;
         // The byte cast wraps values above 127; for example, a depth of 200 becomes -56.
         this.depth = (byte)depth;
         this.baseIndex = baseIndex;
         this.startIndex = (short)startIndex;
         this.offsetY = offsetY;
         this.visible = visible;
      } catch (RuntimeException e) {
         // The failure message lists all twelve arguments in parameter order, including the
         // unstored extra and flag.
         throw ExceptionWrapper.wrap(e, messages[0] + ident + ',' + lineCount + ',' + baseIndex + ',' + offsetY + ',' + startIndex + ',' + width + ',' + maxLevel + ',' + extra + ',' + depth + ',' + flag + ',' + visible + ',' + heightPixels + ')');
      }
   }

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 68);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "$,5CD".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
