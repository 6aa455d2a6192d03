/*
 * Tests that lookupOrCreate reuses an entry of CacheStore.entries when all four keys match,
 * replacing its model and setting it back to active and not stale, and otherwise appends a new
 * entry at the tail.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SoundDataBaseTest {
   @Test
   void findsTheEntryWithAllFourKeysOrAddsOne() {
      CacheStore.entries.clear(0);
      ModelInfo first = new ModelInfo();
      ModelInfo second = new ModelInfo();
      SoundDataBase.lookupOrCreate((byte)-30, 1, first, 2, 3, 4);
      CacheEntry4 entry = (CacheEntry4)CacheStore.entries.first(0);
      entry.stale = true;
      entry.active = false;
      SoundDataBase.lookupOrCreate((byte)-30, 1, second, 2, 3, 4);
      assertEquals(1, CacheStore.entries.count(0));
      assertSame(second, entry.model);
      assertTrue(entry.active);
      assertFalse(entry.stale);
      // Only the last key differs, 5 instead of 4, so a second entry goes behind the sentinel, and
      // the first entry stays at the head.
      SoundDataBase.lookupOrCreate((byte)-30, 1, first, 2, 3, 5);
      assertEquals(2, CacheStore.entries.count(0));
      CacheEntry4 added = (CacheEntry4)CacheStore.entries.sentinel.prev;
      assertEquals(5, added.option);
      assertSame(first, added.model);
      assertSame(entry, CacheStore.entries.first(0));
   }
}
