final class HashUtil {
   // The palette is indexed by the 16-bit HSL value itself.
   static final int hash(int value, int guard) {
      return value;
   }
}
