final class BitReversal {
   // The low `bits` bits of value in reverse order.
   static int reverseBits(int guard, int value, int bits) {
      // bits 0 is handled apart because a shift by 32 is a shift by 0 in Java. Example: value 1,
      // bits 3 gives 4.
      return bits == 0 ? 0 : Integer.reverse(value) >>> 32 - bits;
   }
}
