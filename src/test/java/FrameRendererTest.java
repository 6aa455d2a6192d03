/*
 * Runs FrameRenderer.renderFrame on a 24 by 24 native frame buffer and reads back a 10 by 8 window
 * to see where the sprite lands and how it turns. The session position, both anchors and the
 * layout modes fix the place, and frameDelta turns the sprite between calls.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrameRendererTest {
   // Rows 6..13 of x 6..15 of the frame buffer: '#' where drawn.
   static String shape(NativeRenderer2 r) {
      StringBuilder b = new StringBuilder();
      for(int y = 6; y < 14; y++) {
         // na returns one row of 10 pixels from x 6, and any non-zero value counts as drawn.
         for(int v : r.na(6, y, 10, 1)) b.append(v == 0 ? '.' : '#');
         b.append(' ');
      }
      return b.toString().trim();
   }

   @Test
   void spinsTheSpriteAtItsAnchoredPlace() {
      NativeRenderer2 r = new NativeRenderer2(new java.awt.Canvas(), new RecordingBackend(), 24, 24);
      GameSession session = new GameSession();
      session.x = 1; session.y = 2;
      session.horizontalAnchor = new Anchor(1);   // centred in 20
      session.verticalAnchor = new Anchor(2);     // at the end of 10
      session.frameDelta = 16384;                 // a quarter turn a frame
      LayoutState.horizontalMode = 20; LayoutDefaults.verticalMode = 10;
      FrameRenderer widget = new FrameRenderer(null, session);
      int[] px = new int[24];
      java.util.Arrays.fill(px, 0xff00ff00);
      widget.sprite = r.createPrimitive(px, 0, 6, 6, 4, false);   // 6 wide, 4 high
      widget.renderFrame(false, true);
      assertEquals(".......... .......... ..######.. ..######.. ..######.. ..######.. .......... ..........", shape(r));
      // Fills the buffer with 0 so the second shape shows only the turned sprite, now 4 wide and 6
      // high: the 6 by 4 sprite after a quarter turn.
      r.aa(0, 0, 24, 24, 0, 0);
      widget.renderFrame(false, true);
      assertEquals(".......... ...####... ...####... ...####... ...####... ...####... ...####... ..........", shape(r));
      r.dispose();
   }
}
