/*
 * Checks renderFrame on a 3×2 grid of 2×1-pixel cells, scrolled -1 column and +1 row, into a 6×2
 * screen. Each cached cell draws its index plus one, and only cells stamped with
 * FrameStamp.current are redrawn, so cell 0, stamped 4, leaves its screen spot at 0. renderCount
 * goes up by one per call.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RendererTest {
   @Test
   void redrawsTheStampedCellsOfTheScrolledGrid() {
      DrawTarget screen = new DrawTarget(6, 2);
      TileCache.tiles = new TileCache[6];
      for(int i = 0; i < 6; i++) TileCache.tiles[i] = new TileCache(screen, new int[] {i + 1, i + 1}, 2);
      GridColumns.count = 3; GridRows.count = 2;
      ColumnScroll.offset = -1; RowScroll.offset = 1;
      TileMetrics.width = 2; LruCache.tileHeight = 1;
      FrameStamp.current = 5;
      FrameRenderer.scratchA = new int[] {4, 5, 5, 5, 5, 5};   // cell 0 was not drawn this frame
      int count = Renderer.renderCount;
      Renderer.renderFrame((byte)26);
      // screen cell (c, r) shows cell (c - 1 mod 3) + (r + 1 mod 2) * 3
      assertArrayEquals(new int[] {6, 6, 4, 4, 5, 5, 3, 3, 0, 0, 2, 2}, screen.pixels);
      assertEquals(count + 1, Renderer.renderCount);
   }
}
