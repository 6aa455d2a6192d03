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

   // Mode 0 writes the colour; any other mode lays it over the pixels by its alpha.
   void fillRect(int x, int y, int w, int h, int argb, int mode) {
      // A width or height of 0 or less draws nothing. fillRect(-5, 0, 10, 1) with clipLeft 0 fills
      // x 0 to 4.
      for(int py = Math.max(y, this.clipTop); py < Math.min(y + h, this.clipBottom); ++py) {
         for(int px = Math.max(x, this.clipLeft); px < Math.min(x + w, this.clipRight); ++px) {
            this.plot(px, py, argb, mode);
         }
      }
   }

   void drawHLine(int x, int y, int length, int argb, int mode) {
      this.fillRect(x, y, length, 1, argb, mode);
   }

   void drawVLine(int x, int y, int length, int argb, int mode) {
      this.fillRect(x, y, 1, length, argb, mode);
   }

   /**
    * Arguments come colour, y2, guard, y1, x2, x1. The line is one pixel wide with no rim, and the
    * colour is written, not blended.
    */
   void drawEdge(int argb, int y2, byte guard, int y1, int x2, int x1) {
      this.drawEdgeShaded(x1, y1, x2, y2, argb, 0, 1, 0, 0);
   }

   // A line lineWidth pixels thick, with a one-pixel rim on each side in rimColor laid over at rimAlpha.
   void drawEdgeShaded(int x1, int y1, int x2, int y2, int argb, int mode, int lineWidth, int rimAlpha, int rimColor) {
      int dx = Math.abs(x2 - x1);
      int dy = Math.abs(y2 - y1);
      int error = dx - dy;
      int x = x1;
      int y = y1;
      while(true) {
         // a span across the line at each step along it
         for(int i = -1; i <= lineWidth; ++i) {
            int across = i - lineWidth / 2;
            // A mostly horizontal line (dx >= dy) gets vertical spans, and a steeper one gets
            // horizontal spans.
            int px = dx >= dy ? x : x + across;
            int py = dx >= dy ? y + across : y;
            if(i >= 0 && i < lineWidth) {
               this.plot(px, py, argb, mode);
            } else if(rimAlpha != 0) {
               // rimAlpha is the alpha byte, 0 to 255. Rims always blend.
               this.plot(px, py, rimAlpha << 24 | rimColor & 0xffffff, 1);
            }
         }

         if(x == x2 && y == y2) {
            return;
         }

         // Each step moves x, y or both. (0,0) to (4,2) visits (0,0), (1,0), (2,1), (3,1), (4,2).
         int error2 = 2 * error;
         if(error2 > -dy) {
            error -= dy;
            x += x1 < x2 ? 1 : -1;
         }

         if(error2 < dx) {
            error += dx;
            y += y1 < y2 ? 1 : -1;
         }
      }
   }

   // One pixel, if inside the clip.
   void plot(int x, int y, int argb, int mode) {
      if(x >= this.clipLeft && x < this.clipRight && y >= this.clipTop && y < this.clipBottom) {
         // width is the row stride.
         int i = x + y * this.width;
         int a = argb >>> 24;
         int b = 255 - a;
         int old = this.pixels[i];
         // Each channel is (new * a + old * (255 - a)) / 255. Red 255 at a = 128 over black gives
         // 128. Over an opaque pixel the alpha stays 255: 128 + 255 * 127 / 255.
         this.pixels[i] = mode == 0 ? argb : (a + (old >>> 24) * b / 255) << 24 | ((argb >> 16 & 255) * a + (old >> 16 & 255) * b) / 255 << 16
               | ((argb >> 8 & 255) * a + (old >> 8 & 255) * b) / 255 << 8 | ((argb & 255) * a + (old & 255) * b) / 255;
      }
   }
}
