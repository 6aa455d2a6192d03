/**
 * Makes WindowStates with their type set; instance is one of type 0, made at class load.
 */
final class WindowFactory {
   // The main window.
   static WindowState instance = create(0, 0, false);

   static final WindowState create(int id, int type, boolean guard) {
      WindowState state = new WindowState();
      state.type = type;
      return state;
   }
}
