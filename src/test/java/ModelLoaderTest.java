/*
 * Checks that getCachedSprite decodes archive id 9 into a renderer sprite drawn at its full 4 by 3
 * frame, and that a second call returns the same object even after the file is deleted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelLoaderTest {
   @Test
   void decodesASpriteOnceAndThenServesItFromTheCache(@TempDir Path dir) throws Exception {
      byte[] sheet = IndexedSpriteTest.sheet(4, 3, new int[] {0xFF0000}, new int[][] {{0, 1, 0, 2, 2, 1, 0, 0, 1}});
      Files.createDirectories(dir.resolve("9"));
      Files.write(dir.resolve("9/0"), sheet);
      Archive archive = new Archive(dir.toFile());
      NativeRenderer2 r = new NativeRenderer2(new java.awt.Canvas(), new RecordingBackend(), 8, 8);
      Rendering.spriteConverter = r;
      Canvas2 sprite = ModelLoader.getCachedSprite((byte)-98, archive, 9);
      sprite.drawPoint(0, 0);   // the full 4 by 3 frame: its pixels at (1, 0) and (2, 1)
      // Palette colour 0xFF0000 reads back as opaque 0xFFFF0000 at the two set pixels; every other
      // pixel stays 0.
      assertArrayEquals(new int[] {0, 0xFFFF0000, 0, 0, 0, 0, 0xFFFF0000, 0, 0, 0, 0, 0}, r.na(0, 0, 4, 3));
      Files.delete(dir.resolve("9/0"));
      // With the file gone nothing could be decoded again, so assertSame shows the first result
      // was kept.
      assertSame(sprite, ModelLoader.getCachedSprite((byte)-98, archive, 9));
      r.dispose();
   }
}
