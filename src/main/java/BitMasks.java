/**
 * Builds 32 low-bit masks at class load, from values[0] = 0 to values[31] = 0x7FFFFFFF.
 */
final class BitMasks {
   // values[n] = 2^n - 1
   static int[] values = new int[32];

   static {
      for(int n = 0; n < 32; ++n) {
         values[n] = (1 << n) - 1;
      }
   }
}
