import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TextUtilTest {
   /**
    * Only the sign is checked, so any magnitude that compareStrings returns passes.
    */
   static int compare(String a, String b, int language) {
      return Integer.signum(TextUtil.compareStrings(a, false, b, language));
   }

   @Test
   void comparesByBaseLettersThenMarksThenCase() {
      // p before r decides the order before the capital A is weighed.
      assertEquals(-1, compare("Apple", "apricot", 0));
      assertEquals(-1, compare("ab", "abc", 0));
      assertEquals(-1, compare("\u00e6z", "af", 0));         // æ sorts as a, e
      assertEquals(1, compare("stra\u00dfe", "strasse", 0)); // ß as s, s; then after the plain letters
      assertEquals(-1, compare("abc", "ABC", 0));            // small letters before capitals
      // The base letters match, so the first differing mark decides, and plain e comes first.
      assertEquals(-1, compare("e\u00e9", "\u00e9e", 0));
      // language 2 weighs the marks from the end of the word: cote, côte, coté, côté
      assertEquals(1, compare("c\u00f4te", "cot\u00e9", 0));
      assertEquals(-1, compare("c\u00f4te", "cot\u00e9", 2));
      assertEquals(1, compare("e\u00e9", "\u00e9e", 2));
   }

   @Test
   void keepsTheLast100RecordsNewestFirst() {
      // Empties the record list so that earlier tests leave no entries in it.
      java.util.Arrays.fill(Registry2.records, null);
      int count = Counters.recordCount;
      CycleCounter.current = 77;
      for(int i = 0; i < 100; i++) {
         TextUtil.pushRecord("a" + i, "b", "c", i, "t", "u", 0, 10 + i, 20 + i);
      }
      // With 100 records held, slot 99 holds the oldest one, record 0.
      Record oldest = Registry2.records[99];
      TextUtil.pushRecord("a100", "b", "c", 100, "t", "u", 0, 110, 120);
      Record newest = Registry2.records[0];
      assertEquals("100 a100 b c t u 110 120", String.join(" ", "" + newest.index, newest.address, newest.address2, newest.address3, newest.type, newest.type2, "" + newest.sent, "" + newest.received));
      assertSame(oldest, newest);   // record 0 dropped, its object taken for record 100
      assertEquals(77, ClientState.recordCycle);
      assertEquals(count + 101, Counters.recordCount);
   }
}
