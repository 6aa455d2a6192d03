/*
 * Checks that TimedLabel stamps itself with the current time in whole seconds.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimedLabelTest {
   @Test
   void stampsTheLabelWithTheTimeInSeconds() {
      // Integer division floors both bounds, so the check holds even across a second boundary.
      long before = System.currentTimeMillis() / 1000L;
      TimedLabel label = new TimedLabel("x", 3);
      assertTrue(label.timeSeconds >= before && label.timeSeconds <= System.currentTimeMillis() / 1000L);
   }
}
