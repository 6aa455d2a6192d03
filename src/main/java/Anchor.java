// Where a widget sits along one axis of an area: kind 0 at its start, 1 in its middle, 2 at its end.
final class Anchor {
   private final int kind;

   Anchor(int kind) {
      this.kind = kind;
   }

   // The offset of a widget of the given size in an area of the given extent.
   final int resolveX(int guard, int size, int extent) {
      // Example: extent 100, size 20, kind 1 gives 40. Kind 2 gives 80.
      return (extent - size) * this.kind / 2;
   }

   final int resolveY(int extent, byte guard, int size) {
      // Same formula as resolveX, with the arguments in another order.
      return this.resolveX(17, size, extent);
   }
}
