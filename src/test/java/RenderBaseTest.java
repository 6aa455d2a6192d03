/*
 * Checks drawCursor: it draws one of eight two-pixel sprites offset from the cursor, with the
 * frame taken from the mouse x and a second choice from TileData2.index, and each call adds one to
 * ViewUpdater.updates.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RenderBaseTest {
   @Test
   void drawsTheCursorFrameOfTheTimeAndKind() {
      NativeRenderer2 r = new NativeRenderer2(new java.awt.Canvas(), new RecordingBackend(), 32, 32);
      SpriteCache.sprites = new Canvas2[8];
      // Each sprite's texels carry its own index, so the pixels read back show which sprite was
      // drawn.
      for(int i = 0; i < 8; i++) SpriteCache.sprites[i] = r.createPrimitive(new int[] {0xff000000 | i, 0xff000000 | i}, 0, 1, 1, 2, false);
      CursorX.value = 20; CursorY.value = 30; DebugFlag.enabled = false;
      InputState.mouseX = 250;   // frame 2 of 0..3
      int updates = ViewUpdater.updates;
      TileData2.index = 1;
      RenderBase.drawCursor(0, 0, 0, (byte)2, 0);
      assertArrayEquals(new int[] {0xff000002, 0xff000002}, r.na(12, 22, 1, 2));   // at the cursor less 8
      TileData2.index = 2;
      CursorX.value = 21;
      RenderBase.drawCursor(0, 0, 0, (byte)2, 0);
      // With TileData2.index at 2 the chosen sprite moves up by 4, to 2 + 4 = 6, drawn one pixel
      // further right, so the row reads the first sprite, then the new one, then nothing.
      assertArrayEquals(new int[] {0xff000002, 0xff000006, 0}, r.na(12, 22, 3, 1));
      assertArrayEquals(new int[] {12, 22, 14, 24}, new int[] {Draw2D.left, Draw2D.top, Draw2D.right, Draw2D.bottom});
      assertEquals(updates + 2, ViewUpdater.updates);
      r.dispose();
   }
}
