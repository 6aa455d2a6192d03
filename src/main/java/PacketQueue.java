/**
 * Keeps a slot number per instance, plus static state shared by all instances: a name array, an
 * LruCache and an Archive. process installs a new BitReader in EntityCache.buffer, zeroes
 * Counter.value and walks the scenes in BaseRenderer3.scenes, marking them for redraw. reset drops
 * the static references. Every method rethrows runtime failures through ExceptionWrapper, with its
 * arguments in the message.
 */
final class PacketQueue implements Queueable {

   private static final String[] messages = {decode(decode("")), decode(decode("")), decode(decode("")),
         decode(decode("")), decode(decode("")), decode(decode(""))};
   int slot;
   static int count = 0;
   static String[] names;
   static int opCount = 0;
   static LruCache cache = new LruCache(19, 3);
   static Archive archive;


   static final void process(int value) {
      int flag = client.branchFlag;
      try {
         ++count;
         EntityCache.buffer = new BitReader(8);
         Counter.value = 0;
         Scene scene = (Scene)BaseRenderer3.scenes.first(200);
         // checkEnd switches the loop between two phases. When true, a null scene ends the walk,
         // and otherwise the loop flips into the redraw phase. When false, the loop marks the
         // scene and advances with next(false). With branchFlag 0 and scenes A and B, it marks A,
         // then B, then returns on null.
         boolean checkEnd = flag == 0;

         while(true) {
            if(!checkEnd) {
               scene.markRedraw();
            } else if(scene == null) {
               // Throws ArithmeticException for some arguments.
               int unused = 94 % ((value - -51) / 57);
               if(flag == 0) {
                  return;
               }
            } else {
               checkEnd = false;
               continue;
            }

            scene = (Scene)BaseRenderer3.scenes.next(false);
            checkEnd = true;
         }
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[5] + value + ')');
      }
   }

   /**
    * The IllegalStateException is caught below and rethrown wrapped, so callers never receive a
    * string.
    */
   public final String toString() {
      try {
         ++opCount;
         throw new IllegalStateException();
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[4] + ')');
      }
   }

   PacketQueue(String name, int slot) {
      try {
         this.slot = slot;
      } catch (RuntimeException e) {
         // The name is neither stored nor logged; whether it is null only selects which message is
         // used.
         throw ExceptionWrapper.wrap(e, messages[3] + (name != null?messages[2]:messages[1]) + ',' + slot + ')');
      }
   }

   /**
    * names is cleared before the division, so if the division throws, names is already null while
    * archive and cache keep their references.
    */
   public static void reset(int value) {
      try {
         names = null;
         // Throws ArithmeticException for some arguments.
         int unused = 124 / ((value - -18) / 57);
         archive = null;
         cache = null;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[0] + value + ')');
      }
   }

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 24);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "\u007f\b5#\u0018".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
