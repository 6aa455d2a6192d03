/*
 * Checks that an AnimFrameSet read from a byte stream writes its frame range and the given id into
 * a RenderTarget, and fills the target's state with its entries.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AnimFrameSetTest {
   @Test
   void writesTheListIntoTheTargetLastEntryFirst() {
      byte[] data = {3, 0, 0, 1, 0, 2, 2, (byte)0x80, 0, (byte)0xFF, (byte)0xFF, 5, 0, 3, 0, 4};
      AnimFrameSet set = new AnimFrameSet(new BitReader(data));
      RenderTarget target = new RenderTarget(4);
      set.writeFrame(target, (byte)90, 7);
      assertArrayEquals(new int[] {2, 7, 1}, new int[] {target.frameLow, target.frameId, target.frameHigh});
      RenderState state = target.getState(-12670);
      assertEquals(3, state.entryCount);
      // Entries come out last first, with highs 3, 32768, 1 and lows 4, 65535, 2; the fourth slot
      // stays zero.
      assertArrayEquals(new int[] {3, 32768, 1, 0}, state.highValues);
      assertArrayEquals(new int[] {4, 0xFFFF, 2, 0}, state.lowValues);
      assertArrayEquals(new byte[] {1, 2, 0, 0}, state.entryTypes);   // label 0 and 2 keep their kind, others are 1
   }
}
