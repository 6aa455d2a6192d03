import java.util.Random;

/**
 * Draws ints from one shared java.util.Random; a bound of zero or less throws.
 */
final class RandomSource {
   private static final Random random = new Random();

   static int nextInt(int bound) {
      return random.nextInt(bound);
   }
}
