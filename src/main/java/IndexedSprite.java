/**
 * Holds one frame of a palette-indexed image: byte indices into an int palette, an optional alpha
 * plane, and blank margins on each side within a larger canvas. parseFrames decodes a multi-frame
 * blob into frames that share one palette, and the load methods fetch such a blob from an Archive.
 * The flip, rotate and expand methods move pixels and margins together, while addOutline and
 * addShadow recolour transparent pixels. toArgb renders the frame onto its full padded canvas. A
 * palette value of 0 marks a transparent pixel throughout.
 */
final class IndexedSprite {
   /**
    * Blank columns left of the stored pixels; width, offsetX and paddingRight together give
    * getPaddedWidth.
    */
   int offsetX;
   /**
    * Row-major palette indices, width times height of them, read with & 255 because Java bytes are
    * signed.
    */
   byte[] pixels;
   int offsetY;
   int paddingBottom;
   int width;
   /**
    * Shared by every frame from one parseFrames call until addOutline or addShadow appends a
    * colour to a frame, which gives that frame alone a grown copy.
    */
   int[] palette;
   /**
    * Per-pixel alpha in the same layout as pixels, or null; parseFrames sets it to null when every
    * alpha byte is 255.
    */
   byte[] alpha;
   int height;
   int paddingRight;

   // The frame headers and the palette are stored at the end of the data, the pixel rows at its start.
   static final IndexedSprite[] parseFrames(byte[] data) {
      BitReader reader = new BitReader(data);
      // The last two bytes hold the frame count.
      reader.position = data.length - 2;
      int count = reader.readUnsignedShort(-14795);
      IndexedSprite[] sprites = new IndexedSprite[count];

      int index;
      for(index = 0; index < count; ++index) {
         sprites[index] = new IndexedSprite();
      }

      // The header block starts 7 + 8 * count bytes before the end: full width, full height,
      // palette size minus one, then four arrays of count shorts ending just before the count.
      // E.g. two frames start it 23 bytes from the end.
      reader.position = data.length - 7 - count * 8;
      int fullWidth = reader.readUnsignedShort(-14795);
      int fullHeight = reader.readUnsignedShort(-14795);
      // Ranges from 1 to 256; palette index 0 is never read and stays 0, the transparent colour.
      int paletteSize = (reader.readUnsignedByte(255) & 255) + 1;

      IndexedSprite sprite;
      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         sprite.offsetX = reader.readUnsignedShort(-14795);
      }

      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         sprite.offsetY = reader.readUnsignedShort(-14795);
      }

      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         sprite.width = reader.readUnsignedShort(-14795);
      }

      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         sprite.height = reader.readUnsignedShort(-14795);
      }

      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         sprite.paddingRight = fullWidth - sprite.width - sprite.offsetX;
         sprite.paddingBottom = fullHeight - sprite.height - sprite.offsetY;
      }

      // The palette's 3-byte colours sit directly before the header block, one for each index from
      // 1 upward.
      reader.position = data.length - 7 - count * 8 - (paletteSize - 1) * 3;
      int[] palette = new int[paletteSize];

      for(index = 1; index < paletteSize; ++index) {
         palette[index] = reader.readMedium(5);
         // A stored colour of 0 becomes 1, so only the unread index 0 counts as transparent.
         if(palette[index] == 0) {
            palette[index] = 1;
         }
      }

      for(index = 0; index < count; ++index) {
         sprites[index].palette = palette;
      }

      // Pixel data runs from the start of the blob: each frame in turn has a flags byte, its
      // pixels, then its alpha plane if flagged.
      reader.position = 0;

      for(index = 0; index < count; ++index) {
         sprite = sprites[index];
         int size = sprite.width * sprite.height;
         sprite.pixels = new byte[size];
         // bit 1: column-major order, bit 2: an alpha plane follows the pixels
         int flags = reader.readUnsignedByte(255);
         if((flags & 2) == 0) {
            if((flags & 1) == 0) {
               for(int i = 0; i < size; ++i) {
                  sprite.pixels[i] = reader.readByte(1213834256);
               }
            } else {
               // Column-major data is read column by column but stored row-major, so every later
               // method sees one layout.
               for(int x = 0; x < sprite.width; ++x) {
                  for(int y = 0; y < sprite.height; ++y) {
                     sprite.pixels[x + y * sprite.width] = reader.readByte(1213834256);
                  }
               }
            }
         } else {
            int translucent = 0;
            sprite.alpha = new byte[size];
            int i;
            if((flags & 1) == 0) {
               for(i = 0; i < size; ++i) {
                  sprite.pixels[i] = reader.readByte(1213834256);
               }

               for(i = 0; i < size; ++i) {
                  sprite.alpha[i] = reader.readByte(1213834256);
                  // Any alpha byte other than -1 (255) marks the frame as translucent.
                  translucent |= sprite.alpha[i] == -1?0:1;
               }
            } else {
               for(i = 0; i < sprite.width; ++i) {
                  for(int y = 0; y < sprite.height; ++y) {
                     sprite.pixels[i + y * sprite.width] = reader.readByte(1213834256);
                  }
               }

               for(i = 0; i < sprite.width; ++i) {
                  for(int y = 0; y < sprite.height; ++y) {
                     sprite.alpha[i + y * sprite.width] = reader.readByte(1213834256);
                     translucent |= sprite.alpha[i + y * sprite.width] == -1?0:1;
                  }
               }
            }

            // A fully opaque alpha plane is dropped, so the flips, rotation and toArgb take their
            // no-alpha branches.
            if(translucent == 0) {
               sprite.alpha = null;
            }
         }
      }

      return sprites;
   }

   static final IndexedSprite loadSprite(Archive archive, int group, int file) {
      byte[] data = archive.getFile(true, file, group);
      // Only the first frame is kept; a missing file gives null instead of reaching parseFrames.
      return data == null?null:parseFrames(data)[0];
   }

   /**
    * E.g. width 10, offsetX 3 and paddingRight 2 give 15.
    */
   final int getPaddedWidth() {
      return this.width + this.offsetX + this.paddingRight;
   }

   // Gives every transparent pixel next to an opaque one the given colour.
   final void addOutline(int color) {
      int paletteIndex = -1;
      int x = 0;
      int i = 0;
      // With under 255 entries there is room to reuse an exact match or append the colour, whose
      // index then still fits in a byte; a fuller palette takes the nearest existing colour
      // instead.
      if(this.palette.length < 255) {
         for(i = 0; i < this.palette.length; ++i) {
            if(this.palette[i] == color) {
               paletteIndex = i;
               break;
            }
         }

         if(paletteIndex == -1) {
            paletteIndex = this.palette.length;
            int[] grown = new int[this.palette.length + 1];
            ArrayUtil.copyInts(this.palette, 0, grown, 0, this.palette.length);
            this.palette = grown;
            grown[paletteIndex] = color;
         }
      } else {
         int bestDistance = Integer.MAX_VALUE;
         int red = color >> 16 & 255;
         int green = color >> 8 & 255;
         int blue = color & 255;

         for(i = 0; i < this.palette.length; ++i) {
            int entry = this.palette[i];
            int entryRed = entry >> 16 & 255;
            int entryGreen = entry >> 8 & 255;
            int entryBlue = entry & 255;
            // Distance is the sum of absolute channel differences: 0x102030 against 0x112233 gives
            // 1 + 2 + 3 = 6. Ties keep the earliest index, because the test below is strict.
            int distance = red - entryRed;
            if(distance < 0) {
               distance = -distance;
            }

            int greenDistance = green - entryGreen;
            if(greenDistance < 0) {
               greenDistance = -greenDistance;
            }

            int blueDistance = blue - entryBlue;
            if(blueDistance < 0) {
               blueDistance = -blueDistance;
            }

            distance += greenDistance;
            distance += blueDistance;
            if(distance < bestDistance) {
               bestDistance = distance;
               paletteIndex = i;
            }
         }
      }

      i = 0;
      int offset = 0;
      // Neighbours are read from the unchanged pixels, so new outline pixels do not spread further
      // within the same call.
      byte[] outlined = new byte[this.width * this.height];

      for(int y = 0; y < this.height; ++y) {
         for(x = 0; x < this.width; offset = offset + 1) {
            i = this.pixels[offset] & 255;
            // Transparency is judged by palette value 0 and not by index 0, so any index holding 0
            // counts.
            if(this.palette[i] == 0) {
               // Checks left, up, right, then down; the bounds tests keep edge pixels from reading
               // across rows or outside the image.
               if(x > 0 && this.palette[this.pixels[offset - 1] & 255] != 0) {
                  i = paletteIndex;
               } else if(y > 0 && this.palette[this.pixels[offset - this.width] & 255] != 0) {
                  i = paletteIndex;
               } else if(x < this.width - 1 && this.palette[this.pixels[offset + 1] & 255] != 0) {
                  i = paletteIndex;
               } else if(y < this.height - 1 && this.palette[this.pixels[offset + this.width] & 255] != 0) {
                  i = paletteIndex;
               }
            }

            outlined[offset] = (byte)i;
            ++x;
         }
      }

      // Replacing the array in one step keeps readers from seeing a half-outlined frame.
      this.pixels = outlined;
   }

   static final IndexedSprite loadSpriteAlt(Archive archive, int id) {
      byte[] data = archive.getSingleFile(id, (byte)108);
      return data == null?null:parseFrames(data)[0];
   }

   final void flipVertical() {
      byte[] pixels = this.pixels;
      // Only the top half is walked, each row swapped with its mirror; e.g. height 5 swaps rows 1
      // and 3, then 0 and 4, leaving row 2 alone.
      int lastRow = (this.height >> 1) - 1;
      if(this.alpha == null) {
         for(int row = lastRow; row >= 0; --row) {
            int top = this.width * row;
            int bottom = this.width * (this.height - row - 1);

            for(int column = -this.width; column < 0; ++column) {
               byte swap = pixels[top];
               pixels[top++] = pixels[bottom];
               pixels[bottom++] = swap;
            }
         }
      } else {
         byte[] alpha = this.alpha;

         for(int row = lastRow; row >= 0; --row) {
            int top = this.width * row;
            int bottom = this.width * (this.height - row - 1);

            for(int column = -this.width; column < 0; ++column) {
               byte swap = pixels[top];
               pixels[top] = pixels[bottom];
               pixels[bottom] = swap;
               byte swapAlpha = alpha[top];
               alpha[top++] = alpha[bottom];
               alpha[bottom++] = swapAlpha;
            }
         }
      }

      // Swapping the top and bottom margins mirrors the frame's place in the full canvas as well.
      int oldOffsetY = this.offsetY;
      this.offsetY = this.paddingBottom;
      this.paddingBottom = oldOffsetY;
   }

   /**
    * Turns the frame a quarter turn clockwise: each source column, read bottom to top, becomes a
    * destination row.
    */
   final void rotate90() {
      byte[] rotated = new byte[this.width * this.height];
      int offset = 0;
      int x;
      int y;
      if(this.alpha == null) {
         for(x = 0; x < this.width; ++x) {
            for(y = this.height - 1; y >= 0; --y) {
               rotated[offset++] = this.pixels[x + y * this.width];
            }
         }

         this.pixels = rotated;
      } else {
         byte[] rotatedAlpha = new byte[this.width * this.height];

         for(x = 0; x < this.width; ++x) {
            for(y = this.height - 1; y >= 0; --y) {
               rotated[offset] = this.pixels[x + y * this.width];
               rotatedAlpha[offset++] = this.alpha[x + y * this.width];
            }
         }

         this.pixels = rotated;
         this.alpha = rotatedAlpha;
      }

      // The margins rotate with the pixels: old left becomes top, bottom becomes left, right
      // becomes bottom and top becomes right; x and y are reused here as temporaries.
      x = this.offsetY;
      this.offsetY = this.offsetX;
      this.offsetX = this.paddingBottom;
      this.paddingBottom = this.paddingRight;
      this.paddingRight = x;
      y = this.height;
      this.height = this.width;
      this.width = y;
   }

   static final IndexedSprite[] loadSprites(Archive archive, int id) {
      byte[] data = archive.getSingleFile(id, (byte)65);
      return data == null?null:parseFrames(data);
   }

   /**
    * Copies the pixels onto a full-size canvas, where the former margins get index 0 and alpha 0;
    * it does nothing when no margins exist.
    */
   final void expandCanvas() {
      int fullWidth = this.getPaddedWidth();
      int fullHeight = this.getPaddedHeight();
      if(this.width != fullWidth || this.height != fullHeight) {
         byte[] expanded = new byte[fullWidth * fullHeight];
         int source = 0;
         int target = 0;
         int y;
         int x;
         if(this.alpha != null) {
            byte[] expandedAlpha = new byte[fullWidth * fullHeight];

            for(y = 0; y < this.height; ++y) {
               source = y * this.width;
               // Each source row lands offsetY rows down and offsetX columns in.
               target = (y + this.offsetY) * fullWidth + this.offsetX;

               for(x = 0; x < this.width; ++x) {
                  expanded[target] = this.pixels[source];
                  expandedAlpha[target++] = this.alpha[source++];
               }
            }

            this.alpha = expandedAlpha;
         } else {
            for(y = 0; y < this.height; ++y) {
               source = y * this.width;
               target = (y + this.offsetY) * fullWidth + this.offsetX;

               for(x = 0; x < this.width; ++x) {
                  expanded[target++] = this.pixels[source++];
               }
            }
         }

         // The stored area now equals the canvas, so every margin is 0.
         this.paddingBottom = 0;
         this.offsetY = 0;
         this.paddingRight = 0;
         this.offsetX = 0;
         this.width = fullWidth;
         this.height = fullHeight;
         this.pixels = expanded;
      }
   }

   static final IndexedSprite[] loadSpritesAt(Archive archive, int group, int file) {
      byte[] data = archive.getFile(true, file, group);
      return data == null?null:parseFrames(data);
   }

   // Gives every transparent pixel whose upper-left neighbour is opaque the given colour.
   final void addShadow(int color) {
      int paletteIndex = -1;
      int x = 0;
      int i = 0;
      if(this.palette.length < 255) {
         for(i = 0; i < this.palette.length; ++i) {
            if(this.palette[i] == color) {
               paletteIndex = i;
               break;
            }
         }

         if(paletteIndex == -1) {
            paletteIndex = this.palette.length;
            int[] grown = new int[this.palette.length + 1];
            ArrayUtil.copyInts(this.palette, 0, grown, 0, this.palette.length);
            this.palette = grown;
            grown[paletteIndex] = color;
         }
      } else {
         int bestDistance = Integer.MAX_VALUE;
         int red = color >> 16 & 255;
         int green = color >> 8 & 255;
         int blue = color & 255;

         for(i = 0; i < this.palette.length; ++i) {
            int entry = this.palette[i];
            int entryRed = entry >> 16 & 255;
            int entryGreen = entry >> 8 & 255;
            int entryBlue = entry & 255;
            int distance = red - entryRed;
            if(distance < 0) {
               distance = -distance;
            }

            int greenDistance = green - entryGreen;
            if(greenDistance < 0) {
               greenDistance = -greenDistance;
            }

            int blueDistance = blue - entryBlue;
            if(blueDistance < 0) {
               blueDistance = -blueDistance;
            }

            distance += greenDistance;
            distance += blueDistance;
            if(distance < bestDistance) {
               bestDistance = distance;
               paletteIndex = i;
            }
         }
      }

      // Walks from the bottom-right, so the upper-left neighbour at offset - 1 - width is still
      // unchanged and shadows do not chain. Row 0 and column 0 are skipped, as they have no such
      // neighbour.
      for(i = this.height - 1; i > 0; --i) {
         for(x = this.width - 1; x > 0; --x) {
            int offset = x + this.width * i;
            if(this.palette[this.pixels[offset] & 255] == 0 && this.palette[this.pixels[offset - 1 - this.width] & 255] != 0) {
               this.pixels[offset] = (byte)paletteIndex;
            }
         }
      }

   }

   /**
    * Grows the stored area by up to border on each side, taking no more than that side's margin,
    * so the full canvas size stays the same.
    */
   final void expandBorder(int border) {
      int fullWidth = this.getPaddedWidth();
      int fullHeight = this.getPaddedHeight();
      if(this.width != fullWidth || this.height != fullHeight) {
         int left = border;
         // E.g. border 2 with offsetX 1 grows the left side by only 1.
         if(border > this.offsetX) {
            left = this.offsetX;
         }

         int right = border;
         // The right side is capped at the right margin, computed as fullWidth - offsetX - width.
         if(border + this.offsetX + this.width > fullWidth) {
            right = fullWidth - this.offsetX - this.width;
         }

         int top = border;
         if(border > this.offsetY) {
            top = this.offsetY;
         }

         int bottom = border;
         if(border + this.offsetY + this.height > fullHeight) {
            bottom = fullHeight - this.offsetY - this.height;
         }

         int newWidth = this.width + left + right;
         int newHeight = this.height + top + bottom;
         byte[] expanded = new byte[newWidth * newHeight];
         int source = 0;
         int target = 0;
         int y;
         int x;
         if(this.alpha == null) {
            for(y = 0; y < this.height; ++y) {
               source = y * this.width;
               // Rows are placed top rows down and left columns in, so the added border stays at
               // index 0 and alpha 0.
               target = (y + top) * newWidth + left;

               for(x = 0; x < this.width; ++x) {
                  expanded[target++] = this.pixels[source++];
               }
            }
         } else {
            byte[] expandedAlpha = new byte[newWidth * newHeight];

            for(y = 0; y < this.height; ++y) {
               source = y * this.width;
               target = (y + top) * newWidth + left;

               for(x = 0; x < this.width; ++x) {
                  expandedAlpha[target] = this.alpha[source];
                  expanded[target++] = this.pixels[source++];
               }
            }

            this.alpha = expandedAlpha;
         }

         // Each margin shrinks by what was added, which keeps getPaddedWidth and getPaddedHeight
         // unchanged.
         this.offsetX -= left;
         this.offsetY -= top;
         this.paddingRight -= right;
         this.paddingBottom -= bottom;
         this.width = newWidth;
         this.height = newHeight;
         this.pixels = expanded;
      }
   }

   /**
    * Renders onto the full padded canvas; margin pixels stay 0, fully transparent.
    */
   final int[] toArgb() {
      int fullWidth = this.getPaddedWidth();
      int fullHeight = this.getPaddedHeight();
      int[] argb = new int[fullWidth * fullHeight];
      int source = 0;
      int target = 0;
      int y = 0;
      int x;
      if(this.alpha != null) {
         for(y = 0; y < this.height; ++y) {
            source = y * this.width;
            target = this.offsetX + (y + this.offsetY) * fullWidth;

            for(x = 0; x < this.width; ++x) {
               // alpha << 24 keeps only the byte's low 8 bits in the top byte, so a signed -1
               // yields 0xFF000000 before the colour is ORed in.
               argb[target++] = this.alpha[source] << 24 | this.palette[this.pixels[source++] & 255];
            }
         }

         return argb;
      } else {
         for(y = 0; y < this.height; ++y) {
            source = y * this.width;
            target = this.offsetX + (y + this.offsetY) * fullWidth;

            for(x = 0; x < this.width; ++x) {
               int rgb = this.palette[this.pixels[source++] & 255];
               // Without alpha, palette value 0 becomes fully transparent and any other colour
               // fully opaque.
               if(rgb != 0) {
                  argb[target++] = -16777216 | rgb;
               } else {
                  argb[target++] = 0;
               }
            }
         }

         return argb;
      }
   }

   final int getPaddedHeight() {
      return this.height + this.offsetY + this.paddingBottom;
   }

   /**
    * Reverses each row in place and swaps the left and right margins, so the frame mirrors within
    * the full canvas.
    */
   final void flipHorizontal() {
      byte[] pixels = this.pixels;
      int lastRow = this.height - 1;
      int row;
      if(this.alpha == null) {
         for(row = lastRow; row >= 0; --row) {
            int left = this.width * row;

            for(int right = left + this.width; left < right; ++left) {
               byte swap = pixels[left];
               // Pre-decrementing right pairs each left pixel with its mirror; the loop stops when
               // the two meet, leaving the centre of an odd-width row alone.
               pixels[left] = pixels[--right];
               pixels[right] = swap;
            }
         }
      } else {
         byte[] alpha = this.alpha;

         for(int alphaRow = lastRow; alphaRow >= 0; --alphaRow) {
            int left = this.width * alphaRow;

            for(int right = left + this.width; left < right; ++left) {
               byte swap = pixels[left];
               pixels[left] = pixels[--right];
               pixels[right] = swap;
               byte swapAlpha = alpha[left];
               alpha[left] = alpha[right];
               alpha[right] = swapAlpha;
            }
         }
      }

      row = this.offsetX;
      this.offsetX = this.paddingRight;
      this.paddingRight = row;
   }

   public IndexedSprite() {
   }
}
