import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PixelBufferTest {
   @Test
   void splitsARowIntoFixedPointChannels() {
      PixelBuffer b = new PixelBuffer();
      b.width = 2; b.dimension = 2;
      b.pixels = new int[] {0, 0, 0xFF102030, 0x00FF0001};
      TextureConfig.size = 3;
      int[][] rgb = b.decodeTriplets((byte)114, 3);   // row 3 of a 2-row image is its row 1; x wraps too
      // There is one array per channel, red first, with each value shifted left 4; the third pixel
      // wraps back to x 0.
      assertArrayEquals(new int[] {0x100, 0xFF0, 0x100}, rgb[0]);
      assertArrayEquals(new int[] {0x200, 0, 0x200}, rgb[1]);
      assertArrayEquals(new int[] {0x300, 0x10, 0x300}, rgb[2]);
      // Clearing the source shows that the second call decodes nothing.
      b.pixels[2] = 0;
      assertSame(rgb, b.decodeTriplets((byte)114, 3));   // the same row again comes from the cache
      assertEquals(0x100, rgb[0][0]);
   }
}
