final class BitUtils {
   // The number of significant bits of value (ilog): 0 for 0.
   static int bitLength(int value, int guard) {
      // Example: 255 gives 8 and 256 gives 9. Any negative value gives 32.
      return 32 - Integer.numberOfLeadingZeros(value);
   }
}
