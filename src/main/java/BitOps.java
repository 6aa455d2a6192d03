/**
 * A static bitwise AND of two ints; e.g. and(0xF0, 0x3C) is 0x30.
 */
final class BitOps {
   static int and(int a, int b) {
      return a & b;
   }
}
