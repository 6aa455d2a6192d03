import java.io.IOException;
import java.io.OutputStream;

final class ErrorOutputStream extends OutputStream {

   private static final String[] messages = {decode(decode("")), decode(decode("")), decode(decode(""))};
   static int initCount = 0;
   static int writeCount = 0;
   static BitReader sink = new BitReader(1);
   static int flushCount = 0;


   public final void write(int value) throws IOException {
      try {
         ++writeCount;
         throw new IOException();
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[2] + value + ')');
      }
   }

   public static void clearSink(int value) {
      try {
         sink = null;
         if(value != 1) {
            applySetting(98, 115, -19, -50, 37);
         }

      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[0] + value + ')');
      }
   }

   static final void applySetting(int kind, int id, int first, int guard, int second) {
      try {
         ++initCount;
         Setting setting = SettingStore.get(id, 4, false);
         setting.clear(31351);
         setting.kind = kind;
         if(guard > -101) {
            return;
         }

         setting.first = first;
         setting.second = second;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[1] + kind + ',' + id + ',' + first + ',' + guard + ',' + second + ')');
      }
   }

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 65);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "\u000f(\u001fGA".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
