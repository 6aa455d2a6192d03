/*
 * Checks that ByteBufferStore gives back written bytes whole through readAll, and that readBytes
 * with 2 and 2 yields bytes at indices 2 and 3.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class ByteBufferStoreTest {
   @Test
   void writesThenReadsAllOrARange() {
      ByteBufferStore store = new ByteBufferStore();
      store.writeBytes(new byte[] {1, 2, 3, 4, 5}, (byte) 101);
      assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, store.readAll((byte) 12));
      assertArrayEquals(new byte[] {3, 4}, store.readBytes(30824, 2, 2));
   }
}
