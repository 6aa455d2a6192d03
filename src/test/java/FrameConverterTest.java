/*
 * Checks that FrameConverter.convert turns a hard, non-soft entry of size 12 into one that reports
 * itself soft, keeps the size and returns the same value object.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrameConverterTest {
   @Test
   void turnsAnEntryIntoASoftOneOfTheSameSize() {
      Object value = new Object();
      CacheEntry2 hard = new CacheEntry2(12) {
         Object getValue(byte guard) { return value; }
         boolean isSoft(int guard) { return false; }
      };
      CacheEntry2 soft = new FrameConverter().convert((byte)-105, hard);
      assertSame(value, soft.getValue((byte)121));
      assertEquals(12, soft.size);
      assertTrue(soft.isSoft(19955));
   }
}
