/*
 * Checks that quickSortPairs sorts keys in place between inclusive bounds, with ties and
 * Integer.MAX_VALUE among them, while carrying each value along with its key, and that
 * getTileDetail returns the info at TileData2.tiles[a][b][c], or null for an empty slot.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IntPairSorterTest {
   @Test
   void sortsKeysWithTiesAndTheirValuesFollow() {
      int max = Integer.MAX_VALUE;
      int[] keys = {5, 3, max, 5, 1, 5, max, 3, 9, 0, 5, -7, max};
      int[] values = new int[keys.length];
      for(int i = 0; i < keys.length; ++i) {
         values[i] = i;
      }

      int[] original = keys.clone();
      IntPairSorter.quickSortPairs(0, keys.length - 1, keys, values, -16351);
      assertArrayEquals(new int[] {-7, 0, 1, 3, 3, 5, 5, 5, 5, 9, max, max, max}, keys);
      boolean[] seen = new boolean[keys.length];
      for(int i = 0; i < keys.length; ++i) {
         // Values start as the original indices, so each sorted key must equal the original key at
         // its value, and seen rejects any index met twice.
         assertEquals(keys[i], original[values[i]]);
         assertFalse(seen[values[i]]);
         seen[values[i]] = true;
      }
   }

   @Test
   void getTileDetailGivesTheTilesInfo() {
      TileData2.tiles = new TileColumn[2][4][4];
      TileData2.tiles[1][2][3] = new TileColumn(1);
      TileData2.tiles[1][2][3].info = new TileInfo();
      assertSame(TileData2.tiles[1][2][3].info, IntPairSorter.getTileDetail(1, 2, 3));
      assertNull(IntPairSorter.getTileDetail(1, 2, 2));
   }
}
