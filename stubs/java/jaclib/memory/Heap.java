// Stand-in for the native memory heap of the maker's jaclib library that hands out jaclib.memory.Buffer blocks
// (GameContext.bufferHeap).
package jaclib.memory;

public class Heap {
   public Buffer a(int size, boolean unused) {
      return new Buffer(size);
   }
}
