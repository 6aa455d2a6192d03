/*
 * Checks that TileObject, read from a BitReader, draws through the drawer and target at index 1 of
 * the static tables and passes the byte 0xFE on as the signed variant -2.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TileObjectTest {
   @Test
   void drawsTheLayerVariantIntoTheRegionTarget() {
      RenderTarget[] targets = {new RenderTarget(0), new RenderTarget(0)};
      // Both tables are static, so they must be set before update runs.
      RenderTargets.targets = targets;
      Object[] drawn = new Object[2];
      LayerDrawers.drawers = new LayerDrawers[] {null, new LayerDrawers() {
         void draw(RenderTarget target, byte guard, int variant) {
            drawn[0] = target;
            drawn[1] = variant;
         }
      }};
      TileObject command = new TileObject(new BitReader(new byte[] {0, 1, 0, 1, (byte)0xFE}));
      command.update((byte)-94);
      assertSame(targets[1], drawn[0]);
      assertEquals(-2, drawn[1]);
   }
}
