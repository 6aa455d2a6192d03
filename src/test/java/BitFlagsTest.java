/*
 * Checks BitFlags.hasFlag on each of the 32 bits, each or'ed with bit 0; mask 0xC580 lacks bit 0,
 * so bit 0 alone never makes the result true.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BitFlagsTest {
   // Set are bits 7, 8, 10, 14 and 15.
   @Test
   void hasFlagTestsBitsOfMaskC580() {
      for(int bit = 0; bit < 32; ++bit) {
         boolean want = bit == 7 || bit == 8 || bit == 10 || bit == 14 || bit == 15;
         assertEquals(want, BitFlags.hasFlag(1 << bit | 1, 0, 61), "bit " + bit);
      }
   }
}
