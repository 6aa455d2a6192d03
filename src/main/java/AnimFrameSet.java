/**
 * Reads a count-prefixed list of frame entries from a BitReader and later writes them to a
 * RenderTarget. Each entry keeps its label byte beside an int packed from two unsigned shorts.
 * writeFrame sends the first entry's two halves to setFrame. When check is at least 90 it also
 * rebuilds the target's RenderState entry arrays from the whole list. The constructor and
 * writeFrame rethrow runtime failures through ExceptionWrapper, with a context string taken from
 * encodedStrings, which decodeChars builds when the class loads.
 */
final class AnimFrameSet {
   /**
    * One label per entry, parallel to sequenceValues; writeFrame keeps labels 0 and 2 as types 0
    * and 2 and turns every other label into type 1.
    */
   private int[] sequenceLabels;
   /**
    * Each entry is its high short shifted left 16 plus its low short; e.g. high 3 and low 7 give
    * 196615, which writeFrame splits back into 3 and 7.
    */
   private int[] sequenceValues;
   static int callCount;
   static int instanceCount;
   private static final String[] encodedStrings = new String[]{decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars(""))};

   final void writeFrame(RenderTarget target, byte check, int id) {
      try {
         ++callCount;
         // An empty set makes this read throw, and that exception is wrapped like any other
         // runtime failure below.
         int first = this.sequenceValues[0];
         target.setFrame((byte)46, '\uffff' & first, id, first >>> 16);
         RenderState state = target.getState(-12670);
         if(check >= 90) {
            state.entryCount = 0;

            // Walks the list from its end, so state slot 0 holds the last entry read; entryCount
            // is reset just before, so the arrays are refilled from slot 0.
            for(int index = this.sequenceLabels.length - 1; index >= 0; --index) {
               int label = this.sequenceLabels[index];
               int value = this.sequenceValues[index];
               state.highValues[state.entryCount] = value >>> 16;
               state.lowValues[state.entryCount] = BitOps.and(65535, value);
               int type = 1;
               if(label == 0) {
                  type = 0;
               } else if(label == 2) {
                  type = 2;
               }

               state.entryTypes[state.entryCount] = (byte)type;
               state.entryCount++;
            }

         }
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, encodedStrings[3] + (target != null?encodedStrings[0]:encodedStrings[1]) + ',' + check + ',' + id + ')');
      }
   }

   AnimFrameSet(BitReader reader) {
      try {
         int count = reader.readCount(90);
         this.sequenceValues = new int[count];
         this.sequenceLabels = new int[count];

         // each entry is a label byte followed by two unsigned shorts
         for(int index = 0; index < count; ++index) {
            this.sequenceLabels[index] = reader.readUnsignedByte(255);
            int high = reader.readUnsignedShort(-14795);
            int low = reader.readUnsignedShort(-14795);
            // A high value of 32768 or more makes the int negative; writeFrame splits with >>> 16,
            // so the high half still comes back unsigned.
            this.sequenceValues[index] = (high << 16) + low;
         }

      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, encodedStrings[2] + (reader != null?encodedStrings[0]:encodedStrings[1]) + ')');
      }
   }

   /**
    * Only a text of exactly one character is altered, by XOR with 3; text of any other length
    * comes back as its char array unchanged.
    */
   private static char[] prepareChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 3);
      }

      return chars;
   }

   /**
    * XORs each character in place with a key picked by its position modulo 5, cycling through 68,
    * 66, 94, 118 and 3. It then interns the result, so equal decoded strings share one instance.
    */
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      char[] buffer = chars;

      for(int i = 0; length > i; ++i) {
         char c = buffer[i];
         int key;
         switch(i % 5) {
            case 0:
               key = 68;
               break;
            case 1:
               key = 66;
               break;
            case 2:
               key = 94;
               break;
            case 3:
               key = 118;
               break;
            default:
               key = 3;
               break;
         }

         buffer[i] = (char)(c ^ key);
      }

      return (new String(buffer)).intern();
   }
}
