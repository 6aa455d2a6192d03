/**
 * Gives an integer power by repeated multiplication, and the least power of two at or above a
 * value, so 5 gives 8.
 */
final class IntMath {
   static int power(byte guard, int exponent, int base) {
      int result = 1;
      while(exponent-- > 0) {
         result *= base;
      }

      return result;
   }

   static int nextPowerOfTwo(int value, byte guard) {
      int power = 1;
      while(power < value) {
         power <<= 1;
      }

      return power;
   }
}
