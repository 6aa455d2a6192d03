// Paints a tile that an overlay covers only in part: masks[shape][rotation] marks the overlay's cells on a 16x16 grid.
final class TexturedPainter {
   private static final int GRID = 16;
   // The overlay's outline of each shape on a tile 4 wide, x, y pairs (shape 0 is the whole tile and is not masked).
   private static final int[][] SHAPES = {
      null,
      {0, 0, 4, 0, 0, 4},
      {0, 0, 2, 0, 0, 2},
      {0, 0, 4, 0, 4, 2, 2, 4, 0, 4},
      {0, 0, 4, 0, 4, 2, 0, 2},
      {0, 0, 2, 0, 2, 2, 0, 2},
      {0, 0, 4, 0, 4, 2, 2, 2, 2, 4, 0, 4},
      {0, 0, 4, 0, 2, 4},
      {0, 0, 4, 0, 0, 2}
   };
   /**
    * masks[0] stays all zero because the loop starts at shape 1. Each mask holds 16*16 cells, set
    * to 1 inside the outline.
    */
   static final byte[][][] masks = new byte[SHAPES.length][4][GRID * GRID];

   static {
      for(int shape = 1; shape < SHAPES.length; ++shape) {
         // Cloned, because the rotation below rewrites outline in place and SHAPES must keep the
         // unrotated shape. Four quarter turns bring it back.
         int[] outline = SHAPES[shape].clone();
         for(int rotation = 0; rotation < 4; ++rotation) {
            DrawTarget grid = new DrawTarget(GRID, GRID);
            int[] xy = new int[outline.length];
            for(int i = 0; i < xy.length; ++i) {
               // Scales the 0..4 outline onto the 16-cell grid: 2 becomes 8 and 4 becomes 16.
               xy[i] = outline[i] * GRID / 4;
            }

            PolygonRenderer.process(grid, xy, -1);
            for(int i = 0; i < GRID * GRID; ++i) {
               // Any nonzero pixel the polygon left in the grid counts as overlay.
               masks[shape][rotation][i] = (byte)(grid.pixels[i] != 0 ? 1 : 0);
            }

            // a quarter turn clockwise for the next rotation: (x, y) -> (4 - y, x)
            for(int i = 0; i < outline.length; i += 2) {
               int x = outline[i];
               outline[i] = 4 - outline[i + 1];
               outline[i + 1] = x;
            }
         }
      }
   }

   // Overlay colour where the mask is set, underlay colour elsewhere; with flags bit 0, colour 0 leaves pixels alone.
   static final void paintTriangle(int overlay, int guard, int flags, int rotation, int w, byte[][][] masks, int x, int y, int light, DrawTarget target, int underlay, int h, int shape) {
      // Reads the masks parameter, not the static table. Shape 0 in the static table is all zero,
      // so it paints underlay everywhere.
      byte[] mask = masks[shape][rotation];
      for(int py = 0; py < h; ++py) {
         for(int px = 0; px < w; ++px) {
            // Maps each target pixel to a mask cell. With w = 64, px 0..3 use column 0, and py *
            // GRID / h picks the row, times GRID.
            int color = mask[px * GRID / w + py * GRID / h * GRID] != 0 ? overlay : underlay;
            if((flags & 1) == 0 || color != 0) {
               target.plot(x + px, y + py, color, 0);
            }
         }
      }
   }
}
