/*
 * Checks the AWT key-code table: its size of 521, Escape, F1 to F12 as 1 to 12, the Q to Y row as
 * 32 to 37, and '0' as 25, then that resetKeyMap leaves it null. The finally block puts the table
 * back so later tests still find it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import org.junit.jupiter.api.Test;

class PollingTaskKeyMapTest {
   @Test
   void keyCodeMapGivesTheInternalKeyIds() {
      int[] map = PollingTask.keyCodeMap;
      assertEquals(521, map.length);
      assertEquals(13, map[KeyEvent.VK_ESCAPE]);
      for(int i = 0; i < 12; ++i) {
         assertEquals(1 + i, map[KeyEvent.VK_F1 + i]);
      }
      assertArrayEquals(new int[] {32, 33, 34, 35, 36, 37}, new int[] {map['Q'], map['W'], map['E'], map['R'],
            map['T'], map['Y']});
      assertEquals(25, map['0']);
      try {
         PollingTask.resetKeyMap(94);
         assertNull(PollingTask.keyCodeMap);
      } finally {
         PollingTask.keyCodeMap = map;
      }
   }
}
