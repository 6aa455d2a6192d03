/**
 * Holds one shared int and sleeps the calling thread for a given number of milliseconds.
 */
final class RenderState2 {
   static int state;

   static void delay(int guard, long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }
}
