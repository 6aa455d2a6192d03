/*
 * Checks initTiles on plane 1 of a 2×3×3 grid: it sets the current plane, keeps a column already
 * present, fills only the empty columns with x and z below 2 (matching the counters of 2), and
 * leaves plane 0 untouched.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RenderLayerTest {
   @Test
   void fillsTheEmptyColumnsOfThePlaneWithinTheScene() {
      TileData2.tiles = new TileColumn[2][3][3];
      TileColumn kept = new TileColumn(1);
      TileData2.tiles[1][0][0] = kept;
      SpriteFrame.frameCounter = 2;
      TileData2.counter = 2;
      RenderLayer.initTiles(1);
      assertEquals(1, TileState.plane);
      assertSame(kept, TileData2.tiles[1][0][0]);
      for(int x = 0; x < 3; x++) {
         for(int z = 0; z < 3; z++) {
            assertEquals(x < 2 && z < 2, TileData2.tiles[1][x][z] != null);
            assertNull(TileData2.tiles[0][x][z]);
         }
      }
   }
}
