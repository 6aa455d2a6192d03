/**
 * Scanline polygon fill: each clipped row's edge crossings are sorted and paired into
 * one-pixel-high spans.
 */
final class PolygonRenderer {
   // Fills a polygon (x, y pairs) by the even-odd rule, sampled at pixel centres, laying argb over by its alpha.
   static final void process(DrawTarget target, int[] xy, int argb) {
      int n = xy.length / 2;
      int top = Integer.MAX_VALUE;
      int bottom = Integer.MIN_VALUE;
      for(int i = 0; i < n; ++i) {
         top = Math.min(top, xy[i * 2 + 1]);
         bottom = Math.max(bottom, xy[i * 2 + 1]);
      }

      int[] crossings = new int[n];
      for(int y = Math.max(top, target.clipTop); y < Math.min(bottom, target.clipBottom); ++y) {
         double centre = y + 0.5;
         int count = 0;
         for(int i = 0; i < n; ++i) {
            int x1 = xy[i * 2];
            int y1 = xy[i * 2 + 1];
            int x2 = xy[(i + 1) % n * 2];
            int y2 = xy[(i + 1) % n * 2 + 1];
            // Edges with both ends on one side of the row centre are skipped, horizontal ones
            // included, so the division never gets zero.
            if(y1 < centre != y2 < centre) {
               // Rounding x - 0.5 up picks the first pixel whose centre is at or past the
               // crossing: 3.5 gives 3, and 3.6 gives 4.
               crossings[count++] = (int)Math.ceil(x1 + (centre - y1) * (x2 - x1) / (y2 - y1) - 0.5);
            }
         }

         java.util.Arrays.sort(crossings, 0, count);
         for(int i = 0; i + 1 < count; i += 2) {
            target.fillRect(crossings[i], y, crossings[i + 1] - crossings[i], 1, argb, 1);
         }
      }
   }
}
