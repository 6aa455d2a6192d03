import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GlyphRendererTest {
   // Glyph 1 is a w by h block with every mask pixel set; glyph 0 is empty.
   static IndexedSprite[] glyphs(int w, int h) {
      int[] mask = new int[w * h];
      java.util.Arrays.fill(mask, 1);
      return new IndexedSprite[] {IndexedSpriteTest.sprite(0, 0, null), IndexedSpriteTest.sprite(w, h, null, mask)};
   }

   static DrawTarget target(int w, int h, int left, int top, int right, int bottom) {
      DrawTarget t = new DrawTarget(w, h);
      t.clipLeft = left; t.clipTop = top; t.clipRight = right; t.clipBottom = bottom;
      return t;
   }

   // The target's rows, '#' where the colour is and '.' elsewhere.
   static String rows(DrawTarget t, int color) {
      StringBuilder b = new StringBuilder();
      for(int i = 0; i < t.pixels.length; i++) b.append(i % t.width == 0 ? " " : "").append(t.pixels[i] == color ? '#' : '.');
      return b.toString().trim();
   }

   @Test
   void clipsToEachEdgeOfTheTarget() {
      DrawTarget t = target(6, 6, 1, 1, 5, 5);
      GlyphRenderer r = new GlyphRenderer(t, new FontData(), glyphs(3, 3), new int[] {0, 3}, new int[] {0, 3});
      r.fa('\u0001', -1, -1, 0xFF00FF00, false);   // across the left and top edges
      r.fa('\u0001', 4, 4, 0xFF00FF00, false);     // across the right and bottom edges
      assertEquals("...... .#.... ...... ...... ....#. ......", rows(t, 0xFF00FF00));
   }

   @Test
   void drawsThroughASpanMaskWithTheClipLeftNotZero() {
      // mask rows from (2, 1): row 0 keeps x 4..5, row 1 keeps x 2..7, row 2 keeps nothing of the glyph
      GlyphMask mask = new GlyphMask(new int[] {2, 0, 9}, new int[] {2, 6, 1});
      for(int color : new int[] {0xFFFF0000, 0x80FF0000}) {
         DrawTarget t = target(10, 4, 3, 0, 10, 4);
         GlyphRenderer r = new GlyphRenderer(t, new FontData(), glyphs(7, 4), new int[] {0, 7}, new int[] {0, 4});
         r.drawChar('\u0001', 0, 0, color, false, mask, 2, 1);
         int drawn = color == 0xFFFF0000 ? color : 0x7F0000;   // blended onto 0: colour * alpha >> 8, no alpha kept
         assertEquals(".......... ....##.... ...####... ..........", rows(t, drawn));
      }
   }
}
