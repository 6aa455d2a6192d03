/**
 * Holds the fields of one frame record, plus a class-wide LruCache that is created when the class
 * loads and that resetCache sets to null. The constructor narrows its int arguments into short and
 * byte fields. On a RuntimeException it rethrows through ExceptionWrapper with every argument
 * listed. prepareChars and decodeChars build the texts for those errors.
 */
final class AnimationFrame {
   short stride;
   short width;
   byte layer;
   int index;
   byte mode;
   int sourceId;
   short height;
   boolean mirrored;
   static LruCache frameStore;
   private static final String[] errorMessages = {decodeChars(prepareChars("")), decodeChars(prepareChars(""))};

   static
   {
      frameStore = new LruCache(63, -1);
   }

   /**
    * Narrowing keeps only the low bits, so a height of 40000 is stored as -25536 and a layer of
    * 200 as -56. The three unused arguments appear only in the error text.
    */
   AnimationFrame(int sourceId, int unused1, int unused2, int unused3, int height, int stride, int width, int mode, int layer, boolean mirrored, int index) {
      try {
         this.index = index;
         this.height = (short)height;
         this.mode = (byte)mode;
         this.sourceId = sourceId;
         this.width = (short)width;
         this.layer = (byte)layer;
         this.stride = (short)stride;
         this.mirrored = mirrored;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e,
               new StringBuffer(errorMessages[1]).append(sourceId).append(',').append(unused1).append(',').append(unused2)
               .append(',').append(unused3).append(',').append(height).append(',').append(stride).append(',')
               .append(width).append(',').append(mode).append(',').append(layer).append(',').append(mirrored)
               .append(',').append(index).append(')').toString());
      }
   }

   public static void resetCache(int value) {
      try {
         // The cache is dropped before the argument is checked, so it is gone even when the call
         // then fails; only 63 returns at once.
         frameStore = null;
         if(value == 63) {
            return;
         }

         // Any other argument recurses without end.
         resetCache(-97);
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, new StringBuffer(errorMessages[0]).append(value).append(')').toString());
      }
   }

   private static char[] prepareChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         // Only a one-character array is changed, by XOR with a fixed value; empty or longer
         // arrays pass through unchanged.
         chars[0] ^= 0x71;
      }
      return chars;
   }

   private static String decodeChars(char[] chars) {
      for(int index = 0; index < chars.length; ++index) {
         int key;
         // The key cycles by position mod 5, so the sixth character uses the same key as the
         // first. XOR with the same key twice gives back the input.
         switch(index % 5) {
         case 0:
            key = 52;
            break;
         case 1:
            key = 96;
            break;
         case 2:
            key = 119;
            break;
         case 3:
            key = 75;
            break;
         default:
            key = 113;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      // Interning returns the pooled instance shared by all equal strings.
      return new String(chars).intern();
   }
}
