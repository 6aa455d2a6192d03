// A window of the interface and the entities drawn in it unsorted.
final class WindowState {
   int type;
   LinkedList entities = new LinkedList();

   final void init(int guard) {
      // Empties the entity list and leaves type unchanged.
      this.entities.clear(0);
   }
}
