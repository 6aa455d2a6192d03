final class MathUtil {
   // v modulo n, in [0, n).
   static int wrap(boolean guard, int n, int v) {
      // wrap(_, 5, -1) is 4, and an n of 0 throws ArithmeticException.
      return Math.floorMod(v, n);
   }
}
