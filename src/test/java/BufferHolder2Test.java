/*
 * Checks that uploadBytes writes into the existing heap Buffer when the data fits, leaving later
 * bytes as they were. When the data does not fit, it swaps in a new buffer of exactly the new
 * size.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Heap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

class BufferHolder2Test {
   @Test
   void uploadKeepsABigEnoughBufferAndReallocatesASmallOne() {
      GameContext context = new GameContext();
      context.bufferHeap = new Heap();
      BufferHolder2 holder = new BufferHolder2(context, new byte[] {1, 2, 3, 4}, 4);
      Buffer first = holder.buffer;
      holder.uploadBytes(new byte[] {9, 8, 7}, 3);
      assertSame(first, holder.buffer);
      // The 3-byte upload overwrites the first three bytes, and the old fourth byte, 4, remains.
      assertArrayEquals(new byte[] {9, 8, 7, 4}, first.bytes);
      holder.uploadBytes(new byte[] {5, 6, 7, 8, 9, 10}, 6);
      assertNotSame(first, holder.buffer);
      assertEquals(6, holder.buffer.getSize());
      assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10}, holder.buffer.bytes);
   }
}
