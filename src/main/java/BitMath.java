final class BitMath {
   // The greatest power of two not above value.
   static int floorPowerOfTwo(boolean guard, int value) {
      // Example: 100 gives 64. 0 gives 0, and any negative value gives Integer.MIN_VALUE.
      return Integer.highestOneBit(value);
   }
}
