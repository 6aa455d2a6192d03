/*
 * Holds a value through a SoftReference under a key passed to CacheEntry2. The garbage collector
 * may reclaim the value, after which getValue returns null.
 */
import java.lang.ref.SoftReference;

final class SoftRefHolder extends CacheEntry2 {

   private SoftReference reference;


   final Object getValue(byte guard) {
      try {
         // Throws ArithmeticException for some arguments.
         int unused = -51 % ((-25 - guard) / 58);
         return this.reference.get();
      } catch (RuntimeException e) {
         throw e;
      }
   }

   SoftRefHolder(Object value, int key) {
      super(key);

      try {
         this.reference = new SoftReference(value);
      } catch (RuntimeException e) {
         throw e;
      }
   }

   final boolean isSoft(int key) {
      try {
         // Only the key 19955 gives true.
         return key == 19955;
      } catch (RuntimeException e) {
         throw e;
      }
   }
}
