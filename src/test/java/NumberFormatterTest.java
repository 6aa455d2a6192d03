import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NumberFormatterTest {
   @Test
   void shortensBySizeWithTheUnitOfTheLanguage() {
      // the separator and the surrounding texts are hidden strings, so they are empty here
      Settings.language = 1;
      assertEquals("999999", NumberFormatter.formatWithSeparators((byte)4, 999999));
      // Below a million the number is printed whole. The unit changes from K to M at a billion.
      assertEquals("100K1000000", NumberFormatter.formatWithSeparators((byte)4, 1000000));
      assertEquals("99999K999999999", NumberFormatter.formatWithSeparators((byte)4, 999999999));
      assertEquals("10M1000000000", NumberFormatter.formatWithSeparators((byte)4, 1000000000));
   }
}
