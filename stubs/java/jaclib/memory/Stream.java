// Stand-in for jaclib.memory.Stream, the maker's jaclib stream over native memory; only its float helper is used.
package jaclib.memory;

public class Stream {
   public static int floatToRawIntBits(float f) {
      return Float.floatToRawIntBits(f);
   }
}
