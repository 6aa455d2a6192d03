final class ViewUpdater {
   // The times the view was brought up to date.
   static int updates;

   static void update(byte guard) {
      // Only counts the calls; the guard argument is ignored.
      ++updates;
   }
}
