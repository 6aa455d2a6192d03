// A software ARGB raster: pixels row by row, width the row stride, and a clip rectangle (left and top inclusive,
// right and bottom exclusive).
class DrawTarget {
   int[] pixels;
   int width;
   int height;
   int clipLeft;
   int clipTop;
   int clipRight;
   int clipBottom;

   DrawTarget(int width, int height) {
      this.pixels = new int[width * height];
      this.width = width;
      this.height = height;
      this.clipRight = width;
      this.clipBottom = height;
   }
}
