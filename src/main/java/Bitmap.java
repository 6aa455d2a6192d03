// An ARGB image that draws itself, scaled, into the target it was made for.
final class Bitmap {
   private final DrawTarget target;
   private final int[] pixels;
   private final int width;
   private final int height;

   Bitmap(DrawTarget target, int[] pixels, int width, int height) {
      this.target = target;
      this.pixels = pixels;
      this.width = width;
      this.height = height;
   }

   final int width() {
      return this.width;
   }

   final int height() {
      return this.height;
   }

   final void draw(int x, int y, int w, int h) {
      // Op 1 leaves pixels untouched, and blend 1 lays them over the target.
      this.draw(x, y, w, h, 1, 0, 1);
   }

   // Scaled to w x h at (x, y). Op 0 multiplies each pixel by argb; blend is the target's mode (0 write, 1 lay over).
   final void draw(int x, int y, int w, int h, int op, int argb, int blend) {
      for(int py = 0; py < h; ++py) {
         for(int px = 0; px < w; ++px) {
            // Nearest-neighbour scaling. Example: width 10 drawn at w = 20 maps px 5 to source
            // column 2.
            int color = this.pixels[px * this.width / w + py * this.height / h * this.width];
            if(op == 0) {
               int tinted = 0;
               for(int shift = 0; shift < 32; shift += 8) {
                  // Each of the four bytes is scaled by the tint's byte over 255. Example: 200
                  // with a tint byte of 128 gives 100. A tint byte of 255 leaves it unchanged.
                  tinted |= (color >>> shift & 255) * (argb >>> shift & 255) / 255 << shift;
               }

               color = tinted;
            }

            this.target.plot(x + px, y + py, color, blend);
         }
      }
   }
}
