final class Clock {
   // The time in milliseconds.
   static long now(boolean guard) {
      // This is wall-clock time, so it moves when the system clock is changed.
      return System.currentTimeMillis();
   }
}
