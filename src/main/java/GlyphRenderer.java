final class GlyphRenderer extends BaseRenderer2 {

    private int[] offsetX;
    private int[] heights;
    private DrawTarget target;
    private int[] offsetY;
    private int[] widths;
    private byte[][] pixelMasks;

    final void fa(char c, int x, int y, int color, boolean dark) {
        // Calculate the starting coordinates for drawing the glyph
        int startX = x + offsetX[c];
        int startY = y + this.offsetY[c];
        int w = widths[c];
        int h = heights[c];
        int stride = target.width;
        int pixelPos = startX + startY * stride;
        int pixelSkip = stride - w;
        int maskSkip = 0;
        int maskPos = 0;

        // Clip to the top of the target
        if (startY < target.clipTop) {
            int clip = target.clipTop - startY;
            h -= clip;
            startY = target.clipTop;
            maskPos += clip * w;
            pixelPos += clip * stride;
        }

        // Clip to the bottom of the target
        if (startY + h > target.clipBottom) {
            h -= startY + h - target.clipBottom;
        }

        // Clip to the left of the target
        if (startX < target.clipLeft) {
            int clip = target.clipLeft - startX;
            w -= clip;
            startX = target.clipLeft;
            maskPos += clip;
            pixelPos += clip;
            maskSkip += clip;
            pixelSkip += clip;
        }

        // Clip to the right of the target
        if (startX + w > target.clipRight) {
            int clip = startX + w - target.clipRight;
            w -= clip;
            maskSkip += clip;
            pixelSkip += clip;
        }

        // If there is anything to draw
        if (w > 0 && h > 0) {
            if ((color & 0xff000000) == 0xff000000) {
                // Fully opaque color - use aliased rendering
                fillMaskRows(pixelMasks[c], target.pixels, color, maskPos, pixelPos, w, h, pixelSkip, maskSkip);
            } else if ((color & 0xff000000) != 0) {
                // Partially transparent color - use alpha blending
                blendMaskRows(pixelMasks[c], target.pixels, color, maskPos, pixelPos, w, h, pixelSkip, maskSkip);
            }
        }
    }

    /**
     * Fills a region of the target buffer using a mask.
     * @param mask the mask
     * @param pixels the target buffer
     * @param color the color to fill
     * @param maskPos the position in the mask
     * @param pixelPos the position in the target buffer
     * @param w width of the region
     * @param h height of the region
     * @param pixelSkip number of pixels to skip in the target buffer
     * @param maskSkip number of pixels to skip in the mask
     */
    private final void fillMaskRows(byte[] mask, int[] pixels, int color, int maskPos, int pixelPos, int w, int h, int pixelSkip, int maskSkip) {
        for (int row = -h; row < 0; row++) {
            for (int col = -(w >> 2); col < 0; col++) {
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
            }
            for (int col = -(w & 3); col < 0; col++) {
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
            }
            pixelPos += pixelSkip;
            maskPos += maskSkip;
        }
    }

    /**
     * Blends a masked region of pixels onto a target pixel array.
     *
     * @param mask         the mask to apply
     * @param pixels       the target pixel array
     * @param color        the color to blend
     * @param maskPos      the starting position in the mask
     * @param pixelPos     the starting position in the target pixel array
     * @param w            the width of the region
     * @param h            the height of the region
     * @param pixelSkip    the number of pixels to skip in the target pixel array
     * @param maskSkip     the number of pixels to skip in the mask
     */
    private final void blendMaskRows(byte[] mask, int[] pixels, int color, int maskPos, int pixelPos, int w, int h, int pixelSkip, int maskSkip) {
        int alpha = color >>> 24; // Extract the alpha component of the color
        int inverseAlpha = 255 - alpha; // Weight of the existing pixel
        for (int row = -h; row < 0; row++) {
            for (int col = -w; col < 0; col++)
                if (mask[maskPos++] != 0) {
                    int pixel = pixels[pixelPos];
                    // Blend the color with the existing pixel
                    int newPixel = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    pixel = ((pixel & 0xff00ff) * inverseAlpha & ~0xff00ff) + ((pixel & 0xff00) * inverseAlpha & 0xff0000) >> 8;
                    pixels[pixelPos++] = newPixel + pixel;
                } else
                    pixelPos++;
            pixelPos += pixelSkip;
            maskPos += maskSkip;
        }
    }

    /**
     * Fills a masked glyph within a specified region.
     *
     * @param mask      The mask array used for filling the glyph.
     * @param pixels    The array of pixels to fill the glyph with.
     * @param color     The color to use for filling the glyph.
     * @param maskPos   The starting position in the mask array.
     * @param pixelPos  The starting position in the pixels array.
     * @param w         The width of the region to fill.
     * @param h         The height of the region to fill.
     * @param pixelSkip The number of pixels to skip after each row in the pixels array.
     * @param maskSkip  The number of bytes to skip after each row in the mask array.
     * @param glyphX    The x-coordinate of the glyph.
     * @param glyphY    The y-coordinate of the glyph.
     * @param maskStride  the width of the glyph mask
     * @param batch     The glyph mask batch.
     * @param batchX    The x-coordinate of the batch.
     * @param batchY    The y-coordinate of the batch.
     */
    private final void fillMaskedGlyph(byte[] mask, int[] pixels, int color, int maskPos, int pixelPos, int w, int h, int pixelSkip, int maskSkip, int glyphX, int glyphY, int maskStride, Batch batch, int batchX, int batchY) {
        GlyphMask glyphMask = (GlyphMask) batch;
        int[] rowOffsets = glyphMask.rowOffsets;
        int[] rowSpans = glyphMask.rowWidths;
        int rowStart = glyphY;
        if (batchY > rowStart) {
            rowStart = batchY;
            pixelPos += (batchY - glyphY) * target.width;
            maskPos += (batchY - glyphY) * maskStride;
        }
        int rowTarget = batchY + rowOffsets.length < glyphY + h ? batchY + rowOffsets.length : glyphY + h;
        for (int row = rowStart; row < rowTarget; row++) {
            int rowEdge = batchX + rowOffsets[row - batchY];
            int rowWidth = rowSpans[row - batchY];
            int maskWidth = w;
            if (glyphX > rowEdge) {
                int skippedPixels = glyphX - rowEdge;
                if (skippedPixels >= rowWidth) {
                    maskPos += w + maskSkip;
                    pixelPos += w + pixelSkip;
                    continue;
                }
                rowWidth = rowWidth - skippedPixels;
            } else {
                int trimmedPixels = rowEdge - glyphX;
                if (trimmedPixels >= w) {
                    maskPos += w + maskSkip;
                    pixelPos += w + pixelSkip;
                    continue;
                }
                maskPos += trimmedPixels;
                maskWidth -= trimmedPixels;
                pixelPos += trimmedPixels;
            }
            int skippedPixels = 0;
            if (maskWidth < rowWidth) {
                rowWidth = maskWidth;
            } else {
                skippedPixels = maskWidth - rowWidth;
            }
            for (int i = 0; i < rowWidth; i++) {
                if (mask[maskPos++] != 0)
                    pixels[pixelPos++] = color;
                else
                    pixelPos++;
            }
            maskPos += skippedPixels + maskSkip;
            pixelPos += skippedPixels + pixelSkip;
        }
    }

    final void drawChar(char c, int x, int y, int color, boolean dark, Batch batch, int batchX, int batchY) {
        // if no batch is provided, just draw the glyph without any batching
        if (batch == null) {
            fa(c, x, y, color, dark);
            return;
        }
        // Calculate the starting coordinates for drawing the glyph
        int startX = x + offsetX[c];
        int startY = y + this.offsetY[c];
        int w = widths[c];
        int h = heights[c];
        int stride = target.width;
        int pixelPos = startX + startY * stride;
        int pixelSkip = stride - w;
        int maskSkip = 0;
        int maskPos = 0;

        // Clip to the top of the target
        if (startY < target.clipTop) {
            int clip = target.clipTop - startY;
            h -= clip;
            startY = target.clipTop;
            maskPos += clip * w;
            pixelPos += clip * stride;
        }

        // Clip to the bottom of the target
        if (startY + h > target.clipBottom) {
            h -= startY + h - target.clipBottom;
        }

        // Clip to the left of the target
        if (startX < target.clipLeft) {
            int clip = target.clipLeft - startX;
            w -= clip;
            startX = target.clipLeft;
            maskPos += clip;
            pixelPos += clip;
            maskSkip += clip;
            pixelSkip += clip;
        }

        // Clip to the right of the target
        if (startX + w > target.clipRight) {
            int clip = startX + w - target.clipRight;
            w -= clip;
            maskSkip += clip;
            pixelSkip += clip;
        }

        // If there is anything to draw
        if (w > 0 && h > 0) {
            if ((color & 0xff000000) == 0xff000000) {
                // Fully opaque color - use masked fill
                fillMaskedGlyph(pixelMasks[c], target.pixels, color, maskPos, pixelPos, w, h, pixelSkip, maskSkip,
                        startX, startY, widths[c], batch, batchX, batchY);
            } else {
                // Otherwise use alpha blending
                blendMaskedGlyph(pixelMasks[c], target.pixels, color, maskPos, pixelPos, w, h, pixelSkip, maskSkip,
                        startX, startY, widths[c], batch, batchX, batchY);
            }
        }
    }

    /**
     * Blends a masked glyph onto a pixel array with a given color, mask, and coordinates.
     *
     * @param mask       The mask used for blending.
     * @param pixels     The pixel array to blend the glyph onto.
     * @param color      The color of the glyph.
     * @param maskPos    The starting position of the mask.
     * @param pixelPos   The starting position of the pixel array.
     * @param w          The width of the glyph.
     * @param h          The height of the glyph.
     * @param pixelSkip  The number of pixels to skip in the pixel array after each row.
     * @param maskSkip   The number of pixels to skip in the mask after each row.
     * @param glyphX     The x-coordinate of the glyph.
     * @param glyphY     The y-coordinate of the glyph.
     * @param stride     the width of the glyph's mask
     * @param batch      The glyph mask batch.
     * @param batchX     The x-coordinate of the glyph mask batch.
     * @param batchY     The y-coordinate of the glyph mask batch.
     */
    private final void blendMaskedGlyph(byte[] mask, int[] pixels, int color, int maskPos, int pixelPos, int w, int h, int pixelSkip, int maskSkip, int glyphX, int glyphY, int stride, Batch batch, int batchX, int batchY) {
        GlyphMask glyphMask = (GlyphMask) batch;
        int[] rowOffsets = glyphMask.rowOffsets;
        int[] rowSpans = glyphMask.rowWidths;
        int firstRow = glyphY;
        if (batchY > firstRow) {
            firstRow = batchY;
            pixelPos += (batchY - glyphY) * target.width;
            maskPos += (batchY - glyphY) * stride;
        }
        int lastRow = batchY + rowOffsets.length < glyphY + h ? batchY + rowOffsets.length : glyphY + h;
        int alpha = color >>> 24;
        int inverseAlpha = 255 - alpha;
        for (int row = firstRow; row < lastRow; row++) {
            int rowEdge = batchX + rowOffsets[row - batchY];
            int rowSpan = rowSpans[row - batchY];
            int clippedW = w;
            if (glyphX > rowEdge) {
                int skip = glyphX - rowEdge;
                if (skip >= rowSpan) {
                    maskPos += w + maskSkip;
                    pixelPos += w + pixelSkip;
                    continue;
                } else
                    rowSpan -= skip;
            } else {
                int skip = rowEdge - glyphX;
                if (skip >= w) {
                    maskPos += w + maskSkip;
                    pixelPos += w + pixelSkip;
                    continue;
                } else {
                    maskPos += skip;
                    clippedW -= skip;
                    pixelPos += skip;
                }
            }
            int trailingPixels = 0;
            if (clippedW < rowSpan) {
                rowSpan = clippedW;
            } else
                trailingPixels = clippedW - rowSpan;
            for (int col = -rowSpan; col < 0; col++)
                if (mask[maskPos++] != 0) {
                    int pixel = pixels[pixelPos];
                    // Blend the color with the pixel
                    int blended = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    pixel = ((pixel & 0xff00ff) * inverseAlpha & ~0xff00ff) + ((pixel & 0xff00) * inverseAlpha & 0xff0000) >> 8;
                    pixels[pixelPos++] = blended + pixel;
                } else
                    pixelPos++;
            maskPos += trailingPixels + maskSkip;
            pixelPos += trailingPixels + pixelSkip;
        }
    }

    GlyphRenderer(DrawTarget drawTarget, FontData fontData, IndexedSprite[] sprites, int[] glyphWidths, int[] glyphHeights) {
        super(drawTarget, fontData);
        this.target = drawTarget;
        this.widths = glyphWidths;
        this.heights = glyphHeights;
        this.pixelMasks = new byte[sprites.length][];
        this.offsetY = new int[sprites.length];
        this.offsetX = new int[sprites.length];

        for (int index = 0; index < sprites.length; index++) {
            this.pixelMasks[index] = sprites[index].pixels;
            this.offsetY[index] = sprites[index].offsetY;
            this.offsetX[index] = sprites[index].offsetX;
        }
    }
}
