/*
 * Tests Segment.hitTest as a capsule: a point hits when it lies strictly closer than the radius to
 * the segment or to either end, and a disabled segment never hits.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SegmentTest {
   static Segment capsule(int x1, int y1, int x2, int y2, int radius) {
      Segment s = new Segment();
      s.startX = x1;
      s.startY = y1;
      s.endX = x2;
      s.endY = y2;
      s.radius = radius;
      s.enabled = true;
      return s;
   }

   @Test
   void hitsWithinTheRadiusOfTheSegmentAndItsEnds() {
      Segment s = capsule(0, 0, 100, 0, 10);
      assertTrue(s.hitTest(50, 5));
      assertTrue(s.hitTest(50, -9));
      assertFalse(s.hitTest(50, 10));
      assertTrue(s.hitTest(-5, 5));
      // Distance from the end point is sqrt(64 + 64), about 11.3, beyond the radius of 10.
      assertFalse(s.hitTest(-8, 8));
      assertTrue(s.hitTest(105, 5));
      assertFalse(s.hitTest(110, 0));
      Segment diagonal = capsule(0, 0, 100, 100, 10);
      // Along y = x, (50, 60) is 10 / sqrt(2), about 7.1, away; (50, 65) is about 10.6.
      assertTrue(diagonal.hitTest(50, 60));
      assertFalse(diagonal.hitTest(50, 65));
      s.enabled = false;
      assertFalse(s.hitTest(50, 0));
   }
}
