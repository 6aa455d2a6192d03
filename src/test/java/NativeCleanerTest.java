/*
 * Checks that NativeCleaner.run frees native peers in two ways: a raster handed to release has its
 * nativeid zeroed on the next run, and an unreferenced raster is freed once garbage collection
 * finds it, bringing the renderer's live count back down.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NativeCleanerTest {
   static void collect() {
      System.gc();
      System.runFinalization();
      NativeCleaner.run(-1);
   }

   @Test
   void freesWhatWasQueuedAndWhatWasCollected() {
      NativeRenderer2 r = new NativeRenderer2(null, new RecordingBackend(), 0, 0);
      NativeRaster queued = (NativeRaster)r.createPrimitiveSimple(2, 2, false);
      assertNotEquals(0L, queued.nativeid);
      NativeCleaner.release(queued, (byte)122);
      NativeCleaner.run(-1);
      assertEquals(0L, queued.nativeid);

      // the peers alive, counted by the stand-in library, once earlier tests' garbage is gone
      for(int i = 0; i < 3; ++i) {
         collect();
      }
      int live = r.i();
      r.createPrimitiveSimple(2, 2, false);
      assertEquals(live + 1, r.i());
      // Collection is only requested, so it is repeated up to 50 times until the count falls back
      // to its earlier value.
      for(int i = 0; i < 50 && r.i() > live; ++i) {
         collect();
      }
      assertEquals(live, r.i());
      r.dispose();
   }
}
