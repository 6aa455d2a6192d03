/*
 * Tests two scene helpers against fixed static state. dispatch files an emitter into a render
 * bucket chosen by the depth layers its particles span, or into the window's entity list when
 * depth sorting is off. processQueue spawns NPCs from per-region spawn records. The spawn tests
 * share statics set in regions(): an origin, the plane, a scene of 104 tiles, two NPC definitions,
 * and spawn files matched to region ids by array index.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SceneUtilTest {
   @Test
   void dispatchSortsAnEmitterByTheDepthLayersItSpans() {
      SceneTest.world(0);
      SceneEntity e = new SceneEntity(null, SceneTest.spec(new EffectDef(), 1000, -100, 1000), Scene.obtain(0, false), 0L);
      new Particle(e, 1300, -100, 1000, 0, 0, 0, 0, 100, 0, 0, 0, false, true);  // radius 300
      SceneSettings.depthSorting = true;
      Projection.factors[2] = 512;
      int[][] cases = {       // depth, depthScale, bucket
         {1300, 1536, 2},     // 1200..1400: layer 2
         {1200, 512, 33},     // 900..1500: layers 1 and 2
         {1300, 256, 63},     // 700..1900: more than two
         {100000, 1536, 31},  // past the last layer
      };
      // Each case re-dispatches the same entity, so only depth and depthScale change between rows.
      for(int[] c : cases) {
         e.depth = c[0];
         e.depthScale = c[1];
         SceneUtil.dispatch(e, false, true);
         assertSame(e, RenderBuckets.buckets[c[2]].first(0), "depth " + c[0]);
         assertTrue(e.renderFlag);
      }

      e.depth = 1300;
      e.depthScale = 1536;
      // With the first flag set, the entity goes to bucket 63 and renderFlag is cleared, although
      // its depth alone would place it in layer 2.
      SceneUtil.dispatch(e, true, false);
      assertSame(e, RenderBuckets.buckets[63].first(0));
      assertFalse(e.renderFlag);
      SceneSettings.depthSorting = false;
      // With depth sorting off, the entity lands in the window's entity list and bucket 63 is left
      // empty.
      SceneUtil.dispatch(e, false, false);
      assertSame(e, WindowFactory.instance.entities.first(0));
      assertNull(RenderBuckets.buckets[63].first(0));
   }

   /**
    * Packs plane into bits 14 and up, x into bits 7 to 13 and y into bits 0 to 6, then writes that
    * value and the definition index as big-endian shorts; for example plane 1, x 11, y 20 gives
    * 16384 + 1408 + 20 = 17812.
    */
   static void record(byte[] data, int i, int plane, int x, int y, int npc) {
      int v = plane << 14 | x << 7 | y;
      data[i * 4] = (byte)(v >> 8);
      data[i * 4 + 1] = (byte)v;
      data[i * 4 + 2] = (byte)(npc >> 8);
      data[i * 4 + 3] = (byte)npc;
   }

   @BeforeEach
   void regions() {
      NpcTable.table.clear(false);
      NpcCount.value = SpawnedNpcCount.value = StateHolder2.tick = 0;
      TileState.plane = 0;
      SceneConfig.tileShift = 9;
      SpriteFrame.frameCounter = TileData2.counter = 104;
      OriginX.value = 50 * 64 - 50;
      OriginY.value = 50 * 64;
      GameClock.cycle = 77;
      NpcDefinition spawned = new NpcDefinition();
      spawned.flags = 1;
      spawned.turnRate = 2;
      spawned.direction = 2;
      NpcDefinitions.loader.definitions = new NpcDefinition[] {spawned, new NpcDefinition()};
      byte[] a = new byte[16];
      record(a, 0, 0, 10, 20, 0);
      record(a, 1, 1, 11, 20, 0);    // another plane
      record(a, 2, 0, 12, 20, 1);    // a definition not spawned from the tables
      record(a, 3, 0, 60, 20, 0);    // 110: outside the scene
      byte[] b = new byte[8];
      record(b, 0, 0, 3, 4, 0);
      record(b, 1, 0, 3, 5, 0);
      SpawnFiles.data = new byte[][] {a, null, b};
      // Ids pair with SpawnFiles by index; the null file at index 1 has id 0.
      RegionIds.ids = new int[] {50 << 8 | 50, 0, 50 << 8 | 51};
   }

   @Test
   void processQueueSpawnsTheNpcsOfTheLoadedRegionsOnce() {
      // A second call adds nothing, so only three NPCs exist afterwards, while the tick reaches 2.
      SceneUtil.processQueue((byte)-100);
      SceneUtil.processQueue((byte)-100);
      assertEquals(3, NpcCount.value);
      assertArrayEquals(new int[] {0, 1, 1 << 6 | 1}, java.util.Arrays.copyOf(NpcIndices.indices, 3));
      assertEquals(2, StateHolder2.tick);
      Npc npc = ((CacheEntry3)NpcTable.table.get(0L, 0)).npc;
      assertSame(npc, TextUtil.cache[0].npc);
      assertEquals(0, npc.index);
      assertEquals(77, npc.spawnCycle);
      assertEquals(16, npc.turnRate);
      assertEquals(6 << 11, npc.orientation);
      // Region 50,50 puts tile 10 at 3210; minus OriginX 3150 gives scene tile 60, and 60 * 512 +
      // 256 is that tile's centre at a tile shift of 9.
      assertEquals(60 * 512 + 256, npc.x);
      assertEquals(20 * 512 + 256, npc.y);
      npc = ((CacheEntry3)NpcTable.table.get(1L, 0)).npc;
      assertEquals(53 * 512 + 256, npc.x);
      assertEquals(68 * 512 + 256, npc.y);
   }

   @Test
   void processQueueStopsAt1023Npcs() {
      // One spawn brings the count to the 1023 limit, so the second record is never made.
      NpcCount.value = 1022;
      SceneUtil.processQueue((byte)-100);
      assertEquals(1023, NpcCount.value);
      assertNull(NpcTable.table.get(1L, 0));
   }
}
