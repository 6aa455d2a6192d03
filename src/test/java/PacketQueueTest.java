/*
 * Checks that PacketQueue.process marks every live Scene for refresh, resets Counter.value to 0
 * and leaves EntityCache.buffer set. needsRefresh reads the private flag by reflection, and the
 * finally block unlinks both scenes whatever the asserts do.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class PacketQueueTest {
   private static boolean needsRefresh(Scene scene) throws Exception {
      Field f = Scene.class.getDeclaredField("needsRefresh");
      f.setAccessible(true);
      return f.getBoolean(scene);
   }

   @Test
   void processMarksEveryLiveSceneForRefresh() throws Exception {
      Scene a = Scene.obtain(0, false), b = Scene.obtain(0, false);
      try {
         a.advance(null, 0L);
         b.advance(null, 0L);
         // After advance both flags read false, so any true seen later comes from process.
         assertFalse(needsRefresh(a) || needsRefresh(b));
         Counter.value = 5;
         PacketQueue.process(6);
         assertTrue(needsRefresh(a) && needsRefresh(b));
         assertEquals(0, Counter.value);
         assertNotNull(EntityCache.buffer);
      } finally {
         a.unlink((byte)0);
         b.unlink((byte)0);
      }
   }
}
