// A cell of the scrolling tile cache: an ARGB image copied onto the screen target when its cell is redrawn.
final class TileCache {
   /**
    * A static array shared by all users, null until assigned.
    */
   static TileCache[] tiles;
   private final DrawTarget screen;
   private final int[] pixels;
   private final int width;

   TileCache(DrawTarget screen, int[] pixels, int width) {
      this.screen = screen;
      this.pixels = pixels;
      this.width = width;
   }

   // Copies the w by h area at (srcX, srcY) of the tile to (dstX, dstY) of the screen, within its clip.
   final void draw(int srcX, int srcY, int w, int h, int dstX, int dstY, boolean guardA, boolean guardB) {
      // Clips the destination rectangle. An area wholly outside the clip leaves right <= left or
      // bottom <= top, and nothing is copied.
      int left = Math.max(dstX, this.screen.clipLeft);
      int top = Math.max(dstY, this.screen.clipTop);
      int right = Math.min(dstX + w, this.screen.clipRight);
      int bottom = Math.min(dstY + h, this.screen.clipBottom);
      for(int y = top; y < bottom; ++y) {
         if(right > left) {
            // The source start moves by what clipping cut off. For example, dstX = -3 with
            // clipLeft 0 starts reading at srcX + 3.
            System.arraycopy(this.pixels, (srcY + y - dstY) * this.width + srcX + left - dstX, this.screen.pixels, y * this.screen.width + left, right - left);
         }
      }
   }
}
