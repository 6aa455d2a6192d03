/*
 * Checks the float writers of PacketWriter against the raw bytes in its 12-byte buffer and the
 * static pendingFlag, and that setRenderState sets the render state and camera value and resets
 * InputState2.x to -1.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PacketWriterTest {
   @Test
   void putFloatIsLittleEndianAndFlaggedIsBigEndian() {
      PacketWriter w = new PacketWriter(12);
      PacketWriter.pendingFlag = 0;
      w.putFloat((byte)-20, 1.5f);
      w.putFloatFlagged(false, -2.0f);
      assertEquals(0, PacketWriter.pendingFlag);
      w.putFloatFlagged(true, 0.15625f);
      // 1.5f is 0x3FC00000, stored low byte first; -2.0f is 0xC0000000 and 0.15625f is 0x3E200000,
      // both stored high byte first.
      assertArrayEquals(new byte[] {0, 0, (byte)0xC0, 0x3F, (byte)0xC0, 0, 0, 0, 0x3E, 0x20, 0, 0}, w.bytes);
      assertEquals(2, PacketWriter.pendingFlag);
      // Three floats fill the 12 bytes, so a fourth write throws.
      assertThrows(RuntimeException.class, () -> w.putFloat((byte)-20, 1f));
   }

   @Test
   void setRenderStateSetsStateCameraAndClearsInputX() {
      InputState2.x = 9;
      PacketWriter.setRenderState(3, 44);
      assertEquals(3, RenderState2.state);
      assertEquals(44, CameraState.value);
      assertEquals(-1, InputState2.x);
   }
}
