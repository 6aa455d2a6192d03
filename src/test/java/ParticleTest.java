/*
 * Checks how particles update under one effect definition: colour and alpha fading, scale and spin
 * changes, slowing with distance from the emitter, force fields found through the scene or a
 * registry, and culling against the ground and walls. Each test gets a new scene and an emitter at
 * (1000, -100, 1000) whose spec holds the shared def. Tests set def's fields before they create
 * the particles that are checked, and run() advances a particle one millisecond per update.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParticleTest {
   private Scene scene;
   /**
    * Shared with the emitter's spec, so the fields a test sets here choose the behaviour under
    * test.
    */
   private EffectDef def;
   private SceneEntity emitter;

   /**
    * Rebuilds the world through SceneTest.world and zeroes ActiveLocs.count so no state carries
    * over from an earlier test, then makes a new scene, definition and emitter.
    */
   @BeforeEach
   void emitter() {
      SceneTest.world(0);
      ActiveLocs.count = 0;
      scene = Scene.obtain(0, false);
      def = new EffectDef();
      emitter = new SceneEntity(null, SceneTest.spec(def, 1000, -100, 1000), scene, 0L);
   }

   private Particle particle(int x, int y, int velX, int scale, int color) {
      // Only position, x velocity, scale and colour vary between tests; the other arguments are
      // fixed, the fourth at 1000 like the emitter's.
      return new Particle(emitter, x, y, 1000, velX, 0, 0, scale, 10000, color, 0, 0, false, true);
   }

   private static void run(Particle p, int ticks) {
      for(int i = 0; i < ticks; ++i) {
         // Each call is update(0L, 1), so ticks counts one-millisecond steps.
         p.update(0L, 1);
      }
   }

   @Test
   void coloursAndAlphaChangeInFractionsForTheirDurations() {
      def.colorChangeMode = 1;
      def.colorChangeDuration = 4;
      def.redDelta = 128;             // half a step a ms
      def.blueDelta = -4096;          // past 0: stops at 0
      def.alphaChangeDuration = 2;
      def.alphaDelta = -256;
      Particle p = particle(1000, -100, 0, 0, 0x80102030);
      run(p, 1);
      // After one ms, alpha 0x80 drops by 1 (256 is one step), blue 0x30 drops by 16 (4096 / 256),
      // and red has only gained half a step, so it shows no change.
      assertEquals(0x7f102020, p.color);
      run(p, 5);
      // Five more ms: red's 4-ms duration gives 4 × 0.5 = 2 steps (0x12), blue has clamped at 0,
      // and alpha's 2-ms duration stops it at 0x7e.
      assertEquals(0x7e122000, p.color);
   }

   @Test
   void scaleAndSpinChangeUntilTheirDurationsEnd() {
      def.scaleTarget = 1;
      def.scaleChangeDuration = 1;
      def.scaleDelta = 1 << 16;
      def.spinTarget = 1;
      def.spinChangeDuration = 10;
      def.spinDelta = 5;
      Particle p = particle(1000, -100, 32767, 1 << 16, 0);
      int x = p.posX;
      run(p, 20);
      assertEquals(20 * 2047, p.posX - x);   // twice the speed of scale 1 << 16 from the first tick
      // Spin grows by 5 each ms only for its 10-ms duration, so 10 × 5 = 50 even though 20 ms
      // pass.
      assertEquals(50, p.spin);
   }

   /**
    * Each falloff mode, with its own factor, must give the same slowdown for a particle 512 units
    * from the emitter.
    */
   @ParameterizedTest
   @CsvSource({"1, 1024", "2, 512"})
   void distanceFromTheEmitterSlowsParticles(int mode, int factor) {
      def.distanceFalloff = mode;
      def.falloffFactor = factor;                  // halves the speed each ms at 512 units
      Particle p = particle(1512, -100, 32767, 1 << 18, 0);
      int x = p.posX;
      run(p, 2);
      // The first ms moves at full speed, 2047 units; the falloff then halves the speed, so the
      // second ms adds 1023.
      assertEquals(2047 + 1023, p.posX - x);
   }

   @Test
   void forcesPushWithFalloffByGroupAndRegistry() {
      ParticleType local = new ParticleType();
      local.group = 3;
      local.rangeSq = 1000000L;
      local.dirX = local.strength = 1000;
      local.falloffMode = 1;
      local.falloff = 10;                          // 160 units away: 100 off each part
      ParticleType global = new ParticleType();
      global.mode = 1;
      global.group = 3;
      global.rangeSq = 1000000L;
      global.dirY = global.strength = 2000;
      global.applyToPosition = 1;
      LocSpec near = new LocSpec();
      near.definition = local;
      near.x = 840;
      near.y = -100;
      near.z = 1000;
      near.dirX = 1000;
      LocSpec registered = new LocSpec();
      registered.definition = global;
      registered.config = 7;
      registered.x = 1000;
      registered.y = -300;
      registered.z = 1000;
      // Adds both force locations to the scene; the first sits 160 units along -x from where the
      // particles start.
      scene.update(null, 0L, null, new LocSpec[] {near, registered}, false);

      def.affectingGroups = new int[] {3};        // the global one is left to the registry
      Particle p = particle(1000, -100, 0, 1 << 21, 0);
      int x = p.posX, y = p.posY, z = p.posZ;
      run(p, 1);
      assertEquals(900, p.posX - x);
      assertEquals(-100, p.posY - y);
      assertEquals(-100, p.posZ - z);

      def.affectingGroups = null;
      def.registeredGroups = new int[] {7};
      def.forceIds = new int[] {1};
      ParticleType constant = new ParticleType();
      constant.dirZ = 30;
      constant.applyToPosition = 1;
      // forceIds index ParticleTypes.all, so id 1 picks the constant force and slot 0 stays null.
      ParticleTypes.all = new ParticleType[] {null, constant};
      p = particle(1000, -100, 0, 0, 0);
      x = p.posX;
      y = p.posY;
      z = p.posZ;
      run(p, 2);
      assertEquals(0, p.posX - x);
      // Over two ms the registered force adds its dirY of 2000 each ms and the constant force adds
      // dirZ 30 each ms, giving 4000 and 60; x stays put because group 3 is no longer among the
      // affecting groups.
      assertEquals(4000, p.posY - y);
      assertEquals(60, p.posZ - z);
      scene.reset();
   }

   @Test
   void cullsBelowTheGroundAndInsideWalls() {
      SceneTest.world(-50);
      def.clipToGround = true;
      def.checkOcclusion = true;
      Particle under = particle(1000, -40, 0, 0, 0);
      Particle over = particle(1000, -60, 0, 0, 0);
      Particle walled = particle(3000, -60, 0, 0, 0);
      // The occluder box spans x 2900..3100 and z 900..1100, which holds the walled particle at
      // (3000, 1000) and neither of the others.
      TileColumn column = TileData2.tiles[0][5][1] = new TileColumn(0);
      column.wall = new TileInfo();
      column.wall.occluder = new Occluder();
      column.wall.occluder.minX = 2900;
      column.wall.occluder.maxX = 3100;
      column.wall.occluder.minY = -200;
      column.wall.occluder.minZ = 900;
      column.wall.occluder.maxZ = 1100;
      // Drawing the emitter culls its particles: only the one above the ground and outside the
      // wall reaches the scene's entity list, and it is the only entry there.
      emitter.draw(0L, null, false);
      assertSame(over, scene.getSceneState().entities.first(0));
      assertNull(scene.getSceneState().entities.next((byte)0));
      // The culled particles were never linked into the list, so their prevEntry stays null.
      assertNull(under.prevEntry);
      assertNull(walled.prevEntry);
   }
}
