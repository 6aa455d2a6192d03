/*
 * Checks that ErrorOutputStream throws IOException on every write, and that its static
 * applySetting stores a kind and two values in the Setting for id 500.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class ErrorOutputStreamTest {
   @Test
   void everyWriteFails() {
      assertThrows(IOException.class, () -> new ErrorOutputStream().write(1));
      assertThrows(IOException.class, () -> new ErrorOutputStream().write(new byte[2]));
   }

   // A guard at or below -101 also sets the two values; above it they stay cleared.
   @Test
   void applySettingClearsThenSetsKindAndValuesByGuard() {
      ErrorOutputStream.applySetting(3, 500, 11, -101, 22);
      Setting s = SettingStore.get(500, 4, false);
      assertEquals(3, s.kind);
      assertEquals(11, s.first);
      assertEquals(22, s.second);

      // A second call reuses the same Setting; with guard -100, just above the threshold, kind
      // updates while both values reset to 0.
      ErrorOutputStream.applySetting(4, 500, 99, -100, 98);
      assertSame(s, SettingStore.get(500, 4, false));
      assertEquals(4, s.kind);
      assertEquals(0, s.first);
      assertEquals(0, s.second);
   }
}
