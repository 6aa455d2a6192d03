import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a fresh pool and a flat world, so one scene is obtained, run and handed back to
 * the pool.
 */
class SceneTest {
   // Flat levels, 1000 units apart; tiles of 512 units, a scene of 16 x 16 tiles.
   static void world(int ground) {
      SceneConfig.tileShift = 9;
      SpriteFrame.frameCounter = 16;
      TileData2.counter = 16;
      TextUtil.resetCode = 4;
      // Four levels of 16 x 16 columns, matching the counters set to 16 above.
      TileData2.tiles = new TileColumn[4][16][16];
      ElevationTables.layers = new ElevationLayer[4];
      for(int i = 0; i < 4; ++i) {
         // Level 0 sits at the given ground height and level i at -1000 * i, so negative y is up.
         int height = i == 0 ? ground : -1000 * i;
         ElevationTables.layers[i] = new ElevationLayer() {
            // Every column of a level reports the same height, whatever the arguments.
            int getHeight(int guard, int z, int x) {
               return height;
            }
         };
      }
   }

   static EntitySpec spec(EffectDef def, int x, int y, int z) {
      EntitySpec spec = new EntitySpec();
      spec.definition = def;
      spec.x = x;
      spec.y = y;
      spec.z = z;
      return spec;
   }

   static int count(SceneData data) {
      return data.entities.count(0);
   }

   @BeforeEach
   void pool() {
      // Zeroing the pool indices makes Scene.obtain hand out the same pooled scene. Zeroing
      // ActiveLocs lets the reset tests expect exactly 0.
      ScenePoolHead.index = ScenePoolTail.index = 0;
      ActiveLocs.count = 0;
      world(0);
   }

   @Test
   void runsARisingFadingEffectThatTheCeilingCuts() {
      EffectDef def = new EffectDef();
      // The rate is per second: 200 a second over a 50 ms frame gives the 10 spawned each frame.
      def.spawnRate = 200;
      // Equal bounds take randomness out of the lifetime, and 5000 ms outlasts the test, so only
      // the ceiling removes particles.
      def.minLife = def.maxLife = 5000;
      def.minScale = def.maxScale = 1 << 20;      // 4 units a ms along a direction of 32767
      def.dirY = -32767;
      def.color = 0xff20c040;
      def.colorChangeMode = 1;
      // The fade takes 5000 ms, so alpha drops by one each ms, just as y rises by 4.
      def.alphaChangeDuration = 5000;
      def.alphaDelta = -256;                      // one alpha step a ms
      def.clipToLayers = true;                    // nothing above the next level (-1000)
      EntitySpec[] specs = {spec(def, 2048, -100, 2048)};

      Scene scene = Scene.obtain(0, false);
      int seen = 0;
      // Ten frames, 50 ms apart.
      for(long t = 50L; t <= 500L; t += 50L) {
         scene.update(null, t, specs, null, false);
         assertTrue(scene.advance(null, t));
         scene.render(null);
         SceneData data = scene.getSceneData();
         seen = Math.max(seen, count(data));
         for(ListNode n = data.entities.first(1401); n != null; n = data.entities.next((byte)0)) {
            Particle p = (Particle)n;
            // Positions carry 12 fraction bits; shifting by 12 gives whole units.
            int y = p.posY >> 12;
            assertTrue(y >= -1000 && y <= -100, "y " + y);
            int risen = -100 - y;
            assertEquals(0x20c040, p.color & 0xffffff);
            assertEquals(255 - risen / 4, p.color >>> 24, 1.0);  // fades as it rises: both go with age
            // Nothing moves sideways, so x stays at the emitter's 2048.
            assertEquals(2048, p.posX >> 12);
         }
      }

      // 10 spawned each 50 ms frame, and those older than 225 ms have passed the ceiling
      assertEquals(50, seen);
      Particle top = null;
      for(ListNode n = scene.getSceneData().entities.first(1401); n != null; n = scene.getSceneData().entities.next((byte)0)) {
         top = top == null || ((Particle)n).posY < top.posY ? (Particle)n : top;
      }
      // The highest survivor has risen 800 units, which is 200 ms at 4 units a ms.
      assertEquals(-900, top.posY >> 12);

      // Left alone for 750 ms it goes back to the pool; taken again it works as new.
      assertFalse(scene.advance(null, 1300L));
      assertEquals(0, count(scene.getSceneData()));
      // With the pool holding only this scene, obtain hands the same instance back.
      Scene again = Scene.obtain(1300, false);
      assertSame(scene, again);
      again.update(null, 1350L, specs, null, false);
      assertTrue(again.advance(null, 1350L));
      // Ten fresh particles from one 50 ms frame; none were carried over from before the pool.
      assertEquals(10, count(again.getSceneData()));
   }

   @Test
   void warmsUpOnStartAndOnRedraw() {
      EffectDef def = new EffectDef();
      def.warmup = 5;
      // 1000 a second gives one particle per ms of a tick.
      def.spawnRate = 1000;
      def.minLife = def.maxLife = 10000;
      EntitySpec[] specs = {spec(def, 100, -10, 100)};
      Scene scene = Scene.obtain(0, false);
      scene.update(null, 10L, specs, null, false);
      scene.advance(null, 10L);
      assertEquals(15, count(scene.getSceneData()));   // 5 warm-up ticks of 1 ms, then 10 ms
      scene.update(null, 20L, specs, null, false);
      // A redraw warms up again: 15 + 5 warm-up + 10 for the frame = 30.
      scene.markRedraw();
      scene.advance(null, 20L);
      assertEquals(30, count(scene.getSceneData()));
      // not updated since the last tick: the particles live on but none are spawned
      scene.advance(null, 30L);
      assertEquals(30, count(scene.getSceneData()));
      // an emitter dropped from the specs stops spawning, and goes when its particles are gone
      scene.update(null, 40L, new EntitySpec[0], null, false);
      scene.advance(null, 40L);
      assertEquals(30, count(scene.getSceneData()));
      scene.reset();
   }

   @Test
   void resetUnregistersItsGlobalForces() {
      ParticleType global = new ParticleType();
      // Mode 1 registers each loc as a global force under its config value, here 7.
      global.mode = 1;
      LocSpec[] locs = new LocSpec[3];
      for(int i = 0; i < 3; ++i) {
         locs[i] = new LocSpec();
         locs[i].definition = global;
         locs[i].config = 7;
      }

      Scene scene = Scene.obtain(0, false);
      scene.update(null, 10L, null, locs, false);
      assertEquals(3, ActiveLocs.count);
      assertNotNull(ForceRegistry.nodes.first(7, (byte)0));
      // An update with fewer locs drops the others from ActiveLocs.
      scene.update(null, 20L, null, new LocSpec[] {locs[0]}, false);
      assertEquals(1, ActiveLocs.count);
      scene.reset();
      assertEquals(0, ActiveLocs.count);
      assertNull(ForceRegistry.nodes.first(7, (byte)0));
   }

   // A loc or emitter made earlier is kept when its spec comes back past the first 8 locs or 32 emitters.
   @Test
   void keepsWhatMatchesASpecPastTheLastThatIsMade() {
      ParticleType global = new ParticleType();
      global.mode = 1;
      LocSpec[] locs = new LocSpec[9];
      for(int i = 0; i < locs.length; ++i) {
         locs[i] = new LocSpec();
         locs[i].definition = global;
         locs[i].config = 8;
      }

      EntitySpec[] specs = new EntitySpec[33];
      for(int i = 0; i < specs.length; ++i) {
         specs[i] = spec(new EffectDef(), 100, -10, 100);
      }

      Scene scene = Scene.obtain(0, false);
      // The first update makes only the 33rd emitter and the 9th loc.
      scene.update(null, 10L, new EntitySpec[] {specs[32]}, new LocSpec[] {locs[8]}, false);
      scene.update(null, 20L, specs, locs, false);
      // The cap stays at 8 even though the ninth loc was already made.
      assertEquals(8, ActiveLocs.count);
      scene.reset();
      assertEquals(0, ActiveLocs.count);
   }
}
