/*
 * Builds sprite sheets in the byte layout IndexedSprite.loadSprites reads, stores one in a
 * temporary archive directory, and checks the decoded geometry, palette, pixels and alpha planes.
 * The other tests build sprites by hand through sprite and bytes, which other test classes reuse
 * too, and check the in-place transforms: flips, clockwise rotation, border and canvas growth,
 * ARGB output, outlines and shadows. geometry gathers the size, offset and padding fields in one
 * order so that each transform's effect is a single array comparison.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexedSpriteTest {
   // A sheet in the layout IndexedSprite reads: the frames' bytes, then the palette, then the headers at the end.
   // A frame is {flags, offX, offY, w, h, bytes...}.
   static byte[] sheet(int fullW, int fullH, int[] palette, int[][] frames) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Writes each frame's flags byte and its pixel bytes, skipping indices 1 to 4, which go into
      // the header block at the end.
      for(int[] f : frames) for(int i = 0; i < f.length; i++) if(i == 0 || i > 4) out.write(f[i]);
      // Three bytes a palette entry, red first; write keeps only the low 8 bits of each shifted
      // int.
      for(int rgb : palette) { out.write(rgb >> 16); out.write(rgb >> 8); out.write(rgb); }
      // Full width and height as big-endian shorts, then the palette count as a single byte.
      out.write(fullW >> 8); out.write(fullW); out.write(fullH >> 8); out.write(fullH); out.write(palette.length);
      // Field by field, not frame by frame: all offX values, then all offY, widths and heights,
      // each a big-endian short.
      for(int k = 1; k <= 4; k++) for(int[] f : frames) { out.write(f[k] >> 8); out.write(f[k]); }
      out.write(frames.length >> 8); out.write(frames.length);
      return out.toByteArray();
   }

   static IndexedSprite sprite(int w, int h, int[] palette, int... pixels) {
      IndexedSprite s = new IndexedSprite();
      s.width = w; s.height = h; s.palette = palette; s.pixels = bytes(pixels);
      return s;
   }

   static byte[] bytes(int... v) {
      byte[] b = new byte[v.length];
      for(int i = 0; i < v.length; i++) b[i] = (byte)v[i];
      return b;
   }

   static int[] geometry(IndexedSprite s) {
      return new int[] {s.width, s.height, s.offsetX, s.offsetY, s.paddingRight, s.paddingBottom};
   }

   @Test
   void decodesASheetFromTheArchive(@TempDir Path dir) throws Exception {
      byte[] data = sheet(5, 4, new int[] {0x112233, 0}, new int[][] {
         {0, 1, 1, 2, 2, 1, 2, 0, 1},
         {1, 0, 0, 2, 3, 1, 2, 0, 1, 2, 0},   // column-major
         {3, 0, 0, 2, 1, 1, 2, 0x80, 0x40},   // column-major with an alpha plane
         {2, 0, 0, 1, 1, 1, 0xFF}});          // an all-opaque alpha plane is dropped
      // The sheet sits at 7/0 under the directory the Archive is opened on, matching the 7 passed
      // to the loaders.
      Files.createDirectories(dir.resolve("7"));
      Files.write(dir.resolve("7/0"), data);
      Archive archive = new Archive(dir.toFile());
      IndexedSprite[] frames = IndexedSprite.loadSprites(archive, 7);
      // Padding is what the full size leaves after offset and width: 5 - 1 - 2 = 2 on the right
      // and 4 - 1 - 2 = 1 at the bottom.
      assertArrayEquals(new int[] {2, 2, 1, 1, 2, 1}, geometry(frames[0]));
      assertArrayEquals(new int[] {0, 0x112233, 1}, frames[0].palette);   // a stored 0 becomes 1
      assertArrayEquals(bytes(1, 2, 0, 1), frames[0].pixels);
      // The stored bytes 1,2,0 and 1,2,0 are two columns of 3; read back row by row they give 1,1
      // then 2,2 then 0,0.
      assertArrayEquals(bytes(1, 1, 2, 2, 0, 0), frames[1].pixels);
      assertArrayEquals(bytes(1, 2), frames[2].pixels);
      assertArrayEquals(bytes(0x80, 0x40), frames[2].alpha);
      assertNull(frames[3].alpha);
      // loadSprite with 7 and 0 yields the same pixels as the first frame from loadSprites.
      assertArrayEquals(frames[0].pixels, IndexedSprite.loadSprite(archive, 7, 0).pixels);
   }

   @Test
   void flipsAndRotates() {
      IndexedSprite s = sprite(3, 2, new int[4], 1, 2, 3, 4, 5, 6);
      s.alpha = bytes(11, 12, 13, 14, 15, 16);
      s.offsetX = 1; s.offsetY = 2; s.paddingRight = 3; s.paddingBottom = 4;
      s.flipHorizontal();
      s.flipVertical();
      // The horizontal flip turns 1 2 3 / 4 5 6 into 3 2 1 / 6 5 4, and the vertical flip swaps
      // those rows.
      assertArrayEquals(bytes(6, 5, 4, 3, 2, 1), s.pixels);
      assertArrayEquals(bytes(16, 15, 14, 13, 12, 11), s.alpha);
      // Each flip swaps an offset with the padding on the opposite side: offsetX 1 with
      // paddingRight 3, offsetY 2 with paddingBottom 4.
      assertArrayEquals(new int[] {3, 2, 3, 4, 1, 2}, geometry(s));
      s.rotate90();   // clockwise
      // The 3 by 2 sprite becomes 2 by 3, and each new row is an old column read bottom to top:
      // 3,6 then 2,5 then 1,4.
      assertArrayEquals(bytes(3, 6, 2, 5, 1, 4), s.pixels);
      assertArrayEquals(bytes(13, 16, 12, 15, 11, 14), s.alpha);
      // The margins rotate with the pixels: the new offsetX is the old paddingBottom 2, offsetY
      // the old offsetX 3, paddingRight the old offsetY 4 and paddingBottom the old paddingRight
      // 1.
      assertArrayEquals(new int[] {2, 3, 2, 3, 4, 1}, geometry(s));
   }

   @Test
   void expandsAndMakesArgb() {
      IndexedSprite s = sprite(1, 1, new int[] {0, 0xFF0000}, 1);
      s.offsetX = 2; s.offsetY = 1; s.paddingRight = 1;
      IndexedSprite b = sprite(1, 1, s.palette, 1);
      b.offsetX = 2; b.offsetY = 1; b.paddingRight = 1;
      b.expandBorder(2);   // grows left 2, right 1, top 1, bottom 0: as far as the padding goes
      assertArrayEquals(new int[] {4, 2, 0, 0, 0, 0}, geometry(b));
      // The old pixel lands at x 2, y 1 of the 4 by 2 result, index 1 * 4 + 2 = 6; the added cells
      // hold index 0.
      assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 1, 0), b.pixels);
      s.alpha = bytes(0x80);
      // toArgb spans the full 4 by 2 frame, offsets and padding included; the one pixel at index 6
      // takes its alpha byte 0x80 as the top 8 bits over palette colour 0xFF0000.
      assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0x80FF0000, 0}, s.toArgb());
      s.expandCanvas();
      assertArrayEquals(new int[] {4, 2, 0, 0, 0, 0}, geometry(s));
      assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0x80, 0), s.alpha);
   }

   @Test
   void outlinesAndShadows() {
      IndexedSprite s = sprite(3, 3, new int[] {0, 0x00FF00}, 0, 0, 0, 0, 1, 0, 0, 0, 0);
      s.addOutline(0x0000FF);
      assertArrayEquals(new int[] {0, 0x00FF00, 0x0000FF}, s.palette);
      // The outline colour is added as palette index 2 and fills the four empty pixels next to the
      // centre one.
      assertArrayEquals(bytes(0, 2, 0, 2, 1, 2, 0, 2, 0), s.pixels);
      s.addShadow(0x0000FF);   // the colour is there already: no new entry
      assertEquals(3, s.palette.length);
      // The shadow changes only the bottom-right corner, index 8.
      assertArrayEquals(bytes(0, 2, 0, 2, 1, 2, 0, 2, 2), s.pixels);
      int[] full = new int[255];
      full[7] = 0x0A0B0C;
      full[9] = 0x808080;
      IndexedSprite p = sprite(2, 1, full, 9, 0);
      p.addOutline(0x0B0B0B);   // a full palette gives the nearest colour
      // With 255 entries the palette gains nothing; 0x0A0B0C at index 7 is the closest entry to
      // 0x0B0B0B, so the outline pixel beside the 9 becomes 7.
      assertArrayEquals(bytes(9, 7), p.pixels);
   }
}
