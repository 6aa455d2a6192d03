import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NativeCleanerTest {
   @Test
   void freesWhatWasQueuedAndWhatWasCollected() throws Exception {
      NativeRenderer2 r = new NativeRenderer2(null, new RecordingBackend(), 0, 0);
      int live = r.i();
      NativeRaster kept = (NativeRaster)r.createPrimitiveSimple(2, 2, false);
      assertEquals(live + 1, r.i());
      NativeCleaner.release(kept, (byte)122);
      NativeCleaner.run(-1);
      assertEquals(0L, kept.nativeid);
      assertEquals(live, r.i());

      r.createPrimitiveSimple(2, 2, false);
      for(int i = 0; i < 50 && r.i() > live; ++i) {
         System.gc();
         System.runFinalization();
         NativeCleaner.run(-1);
      }
      assertEquals(live, r.i());
      r.dispose();
   }
}
