final class ScreenManager {
   // Marks the screen for a redraw after a change of render state.
   static void refresh(int guard) {
      BaseRenderer2.dirty = true;
   }
}
