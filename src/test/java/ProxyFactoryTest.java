/*
 * Checks createWrapper: when enabled it returns an ExtendedPacket with the source's id and length
 * whose payload is the same array as the source's, since assertSame checks identity; when disabled
 * it returns null.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProxyFactoryTest {
   @Test
   void createWrapperCopiesIdPayloadAndLengthOnlyWhenEnabled() {
      byte[] data = {1, 2, 3, 4};
      Packet source = new Packet(7, data, 3);
      Packet copy = new ProxyFactory().createWrapper(true, source);
      assertInstanceOf(ExtendedPacket.class, copy);
      assertEquals(7, copy.id);
      assertEquals(3, copy.length);
      assertSame(data, copy.payload((byte)127));
      assertNull(new ProxyFactory().createWrapper(false, source));
   }
}
