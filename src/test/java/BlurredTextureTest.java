import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BlurredTextureTest {
   @Test
   void blursThreeByThreeWrappingAroundAndScrolls() {
      int[] px = new int[16];
      px[0] = 0x09121B24;   // 9, 18, 27, 36 in its four channels
      px[6] = 0x00000004;   // a ninth of 4 is lost to truncation
      BlurredTexture t = new BlurredTexture(4, 4, px, true);
      int[] out = t.getPixels();
      for(int y = 0; y < 4; y++) {
         for(int x = 0; x < 4; x++) {
            boolean near = (y == 3 || y <= 1) && (x == 3 || x <= 1);   // around (0, 0), across both edges
            // Each neighbour of (0, 0), wrapping across both edges, gets a ninth of each channel:
            // 9, 18, 27 and 36 over 9 give 0x01020304.
            assertEquals(near ? 0x01020304 : 0, out[y * 4 + x], "(" + x + "," + y + ")");
         }
      }
      int[] before = out.clone();
      // Scrolling moves the blurred pixels without blurring them again.
      t.scroll(1, 3);   // new (x, y) = old (x + 1, y + 3), wrapping
      for(int i = 0; i < 16; i++) {
         assertEquals(before[((i / 4 + 3) & 3) * 4 + ((i % 4 + 1) & 3)], t.getPixels()[i]);
      }
   }
}
