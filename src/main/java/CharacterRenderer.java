/**
 * Draws single glyphs of a bitmap font into the DrawTarget pixel array by blending a solid color
 * through an 8-bit mask for each glyph. The constructor turns each sprite into a mask indexed by
 * character code and keeps its x and y offsets; widths and heights come from the caller. Both
 * drawChar and fa move the glyph by its offsets, clip it to the target's clip rectangle, and turn
 * that clipping into a start index in the mask, a start index in the pixel array and skips for
 * each row. fa then blends every clipped row in full through blendRows. drawChar, given a batch,
 * uses blendMaskedGlyph instead, which also limits each row to the horizontal span that the
 * GlyphMask allows.
 */
final class CharacterRenderer extends BaseRenderer2 {
   /**
    * Added to the draw y. Like every per-glyph array here it is indexed by char code, so the code
    * must be below the array lengths.
    */
   private int[] offsetY;
   /**
    * Row-major masks with glyphWidths[c] bytes per row. A byte read as unsigned is the blend
    * weight, and 0 leaves the target pixel untouched.
    */
   private byte[][] glyphMasks;
   private int[] offsetX;
   private int[] glyphHeights;
   private DrawTarget target;
   private int[] glyphWidths;

   /**
    * Walks height rows of width pixels, with counters running from negative values up to zero.
    * After each row, dstSkip and maskSkip move both indices to the next row's start, so they must
    * be the stride minus width and the mask width minus width.
    */
   private final void blendRows(byte[] mask, int[] dst, int color, int maskIndex, int dstIndex, int width, int height, int dstSkip, int maskSkip) {
      for (int row = -height; row < 0; row++) {
         for (int col = -width; col < 0; col++) {
            // & 0xFF reads the byte unsigned, so a mask byte of -1 gives full weight 255.
            int alpha = mask[maskIndex++] & 0xFF;
            if (alpha != 0) {
               // Red and blue are scaled together in separate 16-bit lanes and green on its own,
               // keeping only the upper byte of each product, so the shift by 8 gives about
               // channel*alpha/256. Example: a channel of 200 at alpha 128 gives 100.
               int src = (((color & 0xFF00FF) * alpha & ~0xFF00FF) + ((color & 0xFF00) * alpha & 0xFF0000)) >> 8;
               // The target pixel gets the complementary weight 256 - alpha. A target channel of
               // 100 at alpha 128 adds 50, so the result is 150. At alpha 255 the target keeps
               // only 1/256 of its value.
               int inv = 256 - alpha;
               int dstPixel = dst[dstIndex];
               dst[dstIndex++] = src + ((((dstPixel & 0xFF00FF) * inv & ~0xFF00FF) + ((dstPixel & 0xFF00) * inv & 0xFF0000)) >> 8);
            } else {
               // With zero weight the target pixel is left as is, but the index still advances.
               dstIndex++;
            }
         }
         dstIndex += dstSkip;
         maskIndex += maskSkip;
      }
   }

   /**
    * Uses the same blend as blendRows, but each target row is limited by the GlyphMask. Row r
    * covers columns from rowOffsets[r-batchY]+batchX for rowWidths[r-batchY] pixels, and rows
    * outside batchY up to batchY plus the row count are not drawn. glyphX and glyphY are the
    * already clipped top-left corner, and maskStride is the glyph's full mask width.
    */
   private final void blendMaskedGlyph(byte[] mask, int[] dst, int color, int maskIndex, int dstIndex, int width, int height, int dstSkip, int maskSkip, int glyphX, int glyphY, int maskStride, Batch batch, int batchX, int batchY) {
      GlyphMask glyphMask = (GlyphMask) batch;
      int[] rowStarts = glyphMask.rowOffsets;
      int[] rowSpans = glyphMask.rowWidths;
      int leftEdge = glyphX;
      int startRow = glyphY;
      // Glyph rows above the first mask row are skipped by moving both indices down by whole rows.
      if (batchY > startRow) {
         startRow = batchY;
         dstIndex += (batchY - glyphY) * target.width;
         maskIndex += (batchY - glyphY) * maskStride;
      }
      // endRow is the smaller of the mask's end row and the glyph's end row, both exclusive.
      int endRow = batchY + rowStarts.length < glyphY + height ? batchY + rowStarts.length : glyphY + height;
      for (int row = startRow; row < endRow; row++) {
         int rowStart = rowStarts[row - batchY] + batchX;
         int span = rowSpans[row - batchY];
         int remain = width;
         // The span starts left of the glyph, so it is shortened by the gap. The row is dropped if
         // none of the span reaches the glyph.
         if (leftEdge > rowStart) {
            int skip = leftEdge - rowStart;
            if (skip >= span) {
               maskIndex += width + maskSkip;
               dstIndex += width + dstSkip;
               continue;
            }
            span -= skip;
         } else {
            // The span starts inside the glyph, so the uncovered pixels on the left are stepped
            // over. The row is dropped if the span starts at or past the glyph's right edge.
            int skip = rowStart - leftEdge;
            if (skip >= width) {
               maskIndex += width + maskSkip;
               dstIndex += width + dstSkip;
               continue;
            }
            maskIndex += skip;
            remain -= skip;
            dstIndex += skip;
         }
         // Draws the smaller of what is left of the glyph row and the span, and skips any glyph
         // pixels right of the span afterwards. Example: glyphX 10, width 8, rowStart 12 and span
         // 4 give 2 skipped on the left, remain 6, 4 pixels drawn and 2 skipped on the right.
         int skip = 0;
         if (remain < span) span = remain;
         else skip = remain - span;
         for (int k = -span; k < 0; k++) {
            int alpha = mask[maskIndex++] & 0xFF;
            if (alpha != 0) {
               int src = (((color & 0xFF00FF) * alpha & ~0xFF00FF) + ((color & 0xFF00) * alpha & 0xFF0000)) >> 8;
               int inv = 256 - alpha;
               int dstPixel = dst[dstIndex];
               dst[dstIndex++] = src + ((((dstPixel & 0xFF00FF) * inv & ~0xFF00FF) + ((dstPixel & 0xFF00) * inv & 0xFF0000)) >> 8);
            } else {
               dstIndex++;
            }
         }
         // Steps over the pixels right of the span plus the row's clip skip, landing on the start
         // of the next row.
         maskIndex += skip + maskSkip;
         dstIndex += skip + dstSkip;
      }
   }

   /**
    * With no batch this draws through fa. Otherwise the clipping matches fa, and the blend goes
    * through blendMaskedGlyph.
    */
   final void drawChar(char c, int x, int y, int color, boolean shadow, Batch batch, int batchX, int batchY) {
      if (batch == null) {
         fa(c, x, y, color, shadow);
         return;
      }
      // The glyph offsets move the draw origin before any clipping.
      int px = x + offsetX[c];
      int py = y + offsetY[c];
      int glyphW = glyphWidths[c];
      int glyphH = glyphHeights[c];
      int stride = target.width;
      int dstPos = px + (py * stride);
      int dstSkip = stride - glyphW;
      int maskSkip = 0;
      int maskStart = 0;
      // The top clip runs before the left clip so that cut*glyphW still uses the full mask width
      // as the row stride.
      if (py < target.clipTop) {
         int cut = target.clipTop - py;
         glyphH -= cut;
         py = target.clipTop;
         maskStart += cut * glyphW;
         dstPos += cut * stride;
      }
      // clipBottom and clipRight are exclusive bounds.
      if (py + glyphH > target.clipBottom) {
         glyphH -= py + glyphH - target.clipBottom;
      }
      // The left clip drops the first cut columns of every row. Both start indices move right, and
      // both skips grow by cut so each row still advances by a full row. Example: a 10-wide glyph
      // at px -3 with clipLeft 0 gives width 7, mask start 3, maskSkip 3 and dstSkip stride-7.
      if (px < target.clipLeft) {
         int cut = target.clipLeft - px;
         glyphW -= cut;
         px = target.clipLeft;
         maskStart += cut;
         dstPos += cut;
         maskSkip += cut;
         dstSkip += cut;
      }
      // The right clip drops columns at the row end, so only the skips grow.
      if (px + glyphW > target.clipRight) {
         int cut = px + glyphW - target.clipRight;
         glyphW -= cut;
         maskSkip += cut;
         dstSkip += cut;
      }
      // A glyph wholly outside the clip ends up with a zero or negative size and draws nothing.
      if (glyphW > 0 && glyphH > 0) {
         // glyphWidths[c] is passed unclipped because it is the mask row stride.
         blendMaskedGlyph(glyphMasks[c], target.pixels, color, maskStart, dstPos, glyphW, glyphH, dstSkip, maskSkip, px, py, glyphWidths[c], batch, batchX, batchY);
      }
   }

   /**
    * Builds one mask per sprite; sprite i is the glyph for char code i.
    */
   CharacterRenderer(DrawTarget target, FontData data, IndexedSprite[] sprites, int[] glyphWidths, int[] glyphHeights) {
      super(target, data);
      this.target = target;
      this.glyphWidths = glyphWidths;
      this.glyphHeights = glyphHeights;
      glyphMasks = new byte[sprites.length][];
      offsetY = new int[sprites.length];
      offsetX = new int[sprites.length];
      for (int i = 0; i < sprites.length; i++) {
         IndexedSprite sprite = sprites[i];
         // A sprite without alpha becomes an on/off mask. Index 0 gives 0, and any other index
         // gives -1, which is read as weight 255 when drawing.
         if (sprite.alpha == null) {
            byte[] pixels = sprite.pixels;
            byte[] mask = glyphMasks[i] = new byte[pixels.length];
            for (int j = 0; j < pixels.length; j++) {
               mask[j] = (byte) (pixels[j] == 0 ? 0 : -1);
            }
         } else {
            // The sprite's alpha array is stored by reference and used directly as the mask.
            glyphMasks[i] = sprite.alpha;
         }
         offsetY[i] = sprite.offsetY;
         offsetX[i] = sprite.offsetX;
      }
   }

   /**
    * Draws glyph c over its whole clipped rectangle, with no span limit.
    */
   final void fa(char c, int x, int y, int color, boolean shadow) {
      int px = x + offsetX[c];
      int py = y + offsetY[c];
      int glyphW = glyphWidths[c];
      int glyphH = glyphHeights[c];
      int stride = target.width;
      int dstPos = px + (py * stride);
      int dstSkip = stride - glyphW;
      int maskSkip = 0;
      int maskStart = 0;
      if (py < target.clipTop) {
         int cut = target.clipTop - py;
         glyphH -= cut;
         py = target.clipTop;
         maskStart += cut * glyphW;
         dstPos += cut * stride;
      }
      if (py + glyphH > target.clipBottom) {
         glyphH -= py + glyphH - target.clipBottom;
      }
      if (px < target.clipLeft) {
         int cut = target.clipLeft - px;
         glyphW -= cut;
         px = target.clipLeft;
         maskStart += cut;
         dstPos += cut;
         maskSkip += cut;
         dstSkip += cut;
      }
      if (px + glyphW > target.clipRight) {
         int cut = px + glyphW - target.clipRight;
         glyphW -= cut;
         maskSkip += cut;
         dstSkip += cut;
      }
      if (glyphW > 0 && glyphH > 0) {
         blendRows(glyphMasks[c], target.pixels, color, maskStart, dstPos, glyphW, glyphH, dstSkip, maskSkip);
      }
   }
}
