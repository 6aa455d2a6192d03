/*
 * Checks ArrayUtil's copy, fill and clear helpers against System.arraycopy and Arrays.fill,
 * including overlapping copies inside one array in both directions.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ArrayUtilTest {
   /**
    * Values 1..n are all distinct and nonzero, so a misplaced or cleared element shows up.
    */
   private static int[] ramp(int n) {
      int[] a = new int[n];
      for(int i = 0; i < n; ++i) {
         a[i] = i + 1;
      }
      return a;
   }

   // In one array, every shift both ways and every length across the eight-wide unrolled part must move like memmove.
   @Test
   void copyIntsWithinOneArrayMovesLikeArraycopy() {
      // Lengths up to 20 and offsets up to 12 keep from + n and to + n at most 32, inside the
      // 40-element arrays.
      for(int n = 0; n <= 20; ++n) {
         for(int from = 0; from <= 12; ++from) {
            for(int to = 0; to <= 12; ++to) {
               int[] got = ramp(40);
               int[] want = ramp(40);
               // Source and destination are the same array, so when to > from the result only
               // matches arraycopy if unread elements are not overwritten first.
               ArrayUtil.copyInts(got, from, got, to, n);
               System.arraycopy(want, from, want, to, n);
               assertArrayEquals(want, got, "n=" + n + " from=" + from + " to=" + to);
            }
         }
      }
   }

   @Test
   void otherTypesMoveBothWaysAndFillClear() {
      // Each row is {from, to, length}: 0 to 5 and 5 to 0 with 17 elements, both overlapping.
      for(int[] c : new int[][] {{0, 5, 17}, {5, 0, 17}}) {
         byte[] b = new byte[30];
         short[] s = new short[30];
         long[] l = new long[30];
         float[] f = new float[30];
         Object[] o = new Object[30];
         for(int i = 0; i < 30; ++i) {
            b[i] = (byte)i;
            s[i] = (short)i;
            l[i] = i;
            f[i] = i;
            o[i] = i;
         }
         ArrayUtil.copyBytes(b, c[0], b, c[1], c[2]);
         ArrayUtil.copyShorts(s, c[0], s, c[1], c[2]);
         ArrayUtil.copyLongs(l, c[0], l, c[1], c[2]);
         ArrayUtil.copyFloats(f, c[0], f, c[1], c[2]);
         ArrayUtil.copyObjects(o, c[0], o, c[1], c[2]);
         for(int i = 0; i < 30; ++i) {
            // Inside the destination range, index i holds the old value at i - to + from; for 0 to
            // 5, index 10 holds 5.
            int want = i >= c[1] && i < c[1] + c[2] ? i - c[1] + c[0] : i;
            assertEquals(want, b[i]);
            assertEquals(want, s[i]);
            assertEquals(want, l[i]);
            assertEquals(want, f[i]);
            assertEquals(want, o[i]);
         }
      }

      int[] a = ramp(20);
      // fillInts(a, 2, 11, 7) sets 11 elements from index 2, which are indices 2..12, matching
      // Arrays.fill(want, 2, 13, 7); clearInts zeroes 15..17.
      ArrayUtil.fillInts(a, 2, 11, 7);
      ArrayUtil.clearInts(a, 15, 3);
      int[] want = ramp(20);
      Arrays.fill(want, 2, 13, 7);
      Arrays.fill(want, 15, 18, 0);
      assertArrayEquals(want, a);
   }
}
