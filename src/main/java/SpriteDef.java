// A map icon: ARGB pixels (null until loaded). It is drawn at 4 pixels a tile, or stretched over its loc's size if
// scaled, and multiplied by tint unless that is 0.
final class SpriteDef {
   int[] pixels;
   int width;
   int height;
   boolean scaled;
   int tint;

   // The icon turned rotation quarter turns clockwise; its translucency is kept if alpha, else what is not clear is
   // made opaque.
   final Bitmap getImage(boolean alpha, DrawTarget target, int guard, int rotation) {
      if(this.pixels == null) {
         // null while the pixels are not loaded. Callers must allow for it.
         return null;
      }

      // Odd quarter turns swap width and height.
      int w = (rotation & 1) == 0 ? this.width : this.height;
      int h = (rotation & 1) == 0 ? this.height : this.width;
      int[] image = new int[w * h];
      for(int y = 0; y < h; ++y) {
         for(int x = 0; x < w; ++x) {
            int from;
            // Masked, so any int works: -1 turns three quarters.
            switch(rotation & 3) {
            case 0:
               from = x + y * this.width;
               break;
            case 1:
               // For example, the top-left of the result takes the source's bottom-left pixel.
               from = y + (this.height - 1 - x) * this.width;
               break;
            case 2:
               from = this.width - 1 - x + (this.height - 1 - y) * this.width;
               break;
            default:
               from = this.width - 1 - y + x * this.width;
            }

            int color = this.pixels[from];
            image[x + y * w] = alpha || color >>> 24 == 0 ? color : color | 0xff000000;
         }
      }

      return new Bitmap(target, image, w, h);
   }
}
