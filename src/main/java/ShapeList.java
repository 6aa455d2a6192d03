// The locs of one tile that holds more than one, kept by (x << 16 | y).
final class ShapeList extends ListNode {
   short[] ids;
   byte[] rotations;

   ShapeList(short[] ids, byte[] rotations) {
      this.ids = ids;
      this.rotations = rotations;
   }
}
