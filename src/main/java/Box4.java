/**
 * Stores a box as origin and extent coordinates; the copy constructor copies all four fields.
 */
final class Box4 {

   int originX;
   int originY;
   int extentX;
   int extentY;


   Box4(Box4 other) {
      this.extentX = other.extentX;
      this.originX = other.originX;
      this.originY = other.originY;
      this.extentY = other.extentY;
   }

   public Box4() {}
}
