/*
 * Checks that tryAdjust moves Smoothing.current from 4 halfway to 12, giving 8, and sets the
 * applied and dirty flags; a second call leaves 8 unchanged.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RateLimiterTest {
   @Test
   void tryAdjustMovesHalfwayToTwelveOnlyOnce() {
      AdjustState.applied = false;
      BaseRenderer2.dirty = false;
      Smoothing.current = 4f;
      RateLimiter.tryAdjust((byte)4);
      assertEquals(8f, Smoothing.current);
      assertTrue(AdjustState.applied);
      assertTrue(BaseRenderer2.dirty);
      RateLimiter.tryAdjust((byte)4);
      assertEquals(8f, Smoothing.current);
   }
}
