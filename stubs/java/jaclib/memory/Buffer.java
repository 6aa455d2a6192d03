// Stand-in for jaclib.memory.Buffer, a block of native memory of the maker's jaclib library.
// Here the block is a Java byte array.
package jaclib.memory;

public class Buffer {
   public final byte[] bytes;

   Buffer(int size) {
      bytes = new byte[size];
   }

   public int getSize() {
      return bytes.length;
   }

   // Copies length bytes of data from data[from] into this block at position to.
   public void a(byte[] data, int from, int to, int length) {
      System.arraycopy(data, from, bytes, to, length);
   }
}
