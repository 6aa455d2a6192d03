/**
 * Pairs a label and a short level with its creation time in whole seconds, read from Clock.now.
 * Two static LruCache instances and a sprite reference are shared by all instances, and reset
 * releases them.
 */
final class TimedLabel extends TimedObject {

   private static final String[] messages = {decode(decode("")), decode(decode("")),
         decode(decode("")), decode(decode(""))};
   short level;
   int timeSeconds;
   String label;
   static LruCache bufferPool = new LruCache(14, -1);
   static LruCache textureCache = new LruCache(75, 6);
   static Canvas2 spriteRef;


   TimedLabel(String label, int level) {
      try {
         // Dividing by 1000 truncates toward zero before the int cast, so a clock value of 1234567
         // gives 1234.
         this.timeSeconds = (int)(Clock.now(false) / 1000L);
         // The short cast wraps large values; for example, a level of 40000 is stored as -25536.
         this.level = (short)level;
         this.label = label;
      } catch (RuntimeException e) {
         // The label text is not logged; only whether it is null selects the message.
         throw ExceptionWrapper.wrap(e, messages[1] + (label != null?messages[2]:messages[3]) + ',' + level + ')');
      }
   }

   public static void reset(boolean repeat) {
      try {
         bufferPool = null;
         textureCache = null;
         spriteRef = null;
         if(repeat) {
            textureCache = null;
         }

      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[0] + repeat + ')');
      }
   }

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 43);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "8(qK+".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
