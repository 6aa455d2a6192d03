import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Canvas2Test {
   @Test
   void rotatesAboutTheCentre() {
      NativeRenderer2 r = new NativeRenderer2(new java.awt.Canvas(), new RecordingBackend(), 32, 32);
      // A 2 by 1 ARGB sprite: red, then green.
      Canvas2 sprite = r.createPrimitive(new int[] {0xffff0000, 0xff00ff00}, 0, 2, 2, 1, false);
      // a quarter turn at scale 1: the row becomes a column, its first pixel lowest
      sprite.drawRotated(10.5F, 10.0F, 4096, 16384);
      assertArrayEquals(new int[] {0, 0xff00ff00, 0xffff0000, 0}, r.na(10, 8, 1, 4));
      assertEquals(0, r.na(11, 10, 1, 1)[0]);
      // half a turn at scale 2: mirrored and twice as long
      sprite.drawRotated(20.0F, 20.0F, 8192, 32768);
      assertArrayEquals(new int[] {0xff00ff00, 0xff00ff00, 0xffff0000, 0xffff0000}, r.na(18, 19, 4, 1));
      r.dispose();
   }
}
