import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CharacterRendererTest {
   @Test
   void blendsByTheGlyphAlphaWithinClipAndMask() {
      IndexedSprite[] glyphs = GlyphRendererTest.glyphs(4, 2);
      glyphs[1].alpha = new byte[] {(byte)255, (byte)128, 64, 0, (byte)255, (byte)255, (byte)255, (byte)255};
      DrawTarget t = GlyphRendererTest.target(6, 3, 2, 0, 6, 3);
      java.util.Arrays.fill(t.pixels, 0x000064);
      CharacterRenderer r = new CharacterRenderer(t, new FontData(), glyphs, new int[] {0, 4}, new int[] {0, 2});
      r.fa('\u0001', 1, 0, 0x40C80000, false);   // the colour's own alpha is not used
      // x 1 is clipped; a = 128: (200 * 128 >> 8) << 16 + (100 * 128 >> 8); a = 64: 50 << 16 + 75; a = 0 untouched
      assertArrayEquals(new int[] {0x64, 0x64, 0x640032, 0x32004B, 0x64, 0x64}, java.util.Arrays.copyOfRange(t.pixels, 0, 6));
      // through a mask from (0, 1) keeping x 3..4 of row 1; a = 255 leaves nothing of the old pixel
      java.util.Arrays.fill(t.pixels, 0x000064);
      r.drawChar('\u0001', 1, 0, 0xC80000, false, new GlyphMask(new int[] {3}, new int[] {2}), 0, 1);
      assertArrayEquals(new int[] {0x64, 0x64, 0x64, 0x64, 0x64, 0x64, 0x64, 0x64, 0x64, 0xFFC70000, 0xFFC70000, 0x64},
         java.util.Arrays.copyOfRange(t.pixels, 0, 12));
   }
}
