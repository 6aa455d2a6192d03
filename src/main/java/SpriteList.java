// The map areas found at a point.
final class SpriteList extends java.util.ArrayList<SpriteEntry> {
   final void add(SpriteEntry entry, byte guard) {
      this.add(entry);
   }
}
