/*
 * Drives AudioSourceQueue with constant-level voices. It checks that fill adds every registered
 * node into a buffer range and that ended voices leave the queue. It also checks that a scheduled
 * TimedNode fires on its exact frame and fires again after the delay it returns.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class AudioSourceQueueTest {
   // a voice that adds s << 8 a frame (volume 64)
   static SamplePlayer voice(int s, int length) {
      byte[] data = new byte[length];
      Arrays.fill(data, (byte)s);
      return SamplePlayer.create(new SampleData(22050, data, 0, 0), 256, 64, 8192);
   }

   @Test
   void mixesItsNodesAndLetsAnEndedOneGo() {
      AudioSourceQueue queue = new AudioSourceQueue();
      queue.registerNode(voice(1, 1000));
      queue.registerNode(voice(2, 10));
      int[] buffer = new int[30];
      // This fills buffer[5..24]: both voices sound over 5..14, summing to 3 << 8, and then only
      // the first; index 25 lies outside the range.
      queue.fill(buffer, 5, 20);
      assertEquals(0, buffer[4]);
      assertEquals(3 << 8, buffer[14]);
      assertEquals(1 << 8, buffer[15]);
      assertEquals(0, buffer[25]);
      assertEquals(1, queue.size());
      // The first voice has 1000 - 20 = 980 frames left, so skipping 990 runs past its end.
      queue.skip(990);
      assertEquals(0, queue.size());
   }

   @Test
   @Timeout(10)
   void timerFiresOnItsExactFrame() {
      AudioSourceQueue queue = new AudioSourceQueue();
      TimedNode timer = new TimedNode() {
         int calls;

         int nextDelay(AudioSourceQueue q) {
            // each call starts a voice; the third one ends the timer
            q.registerNode(voice(1, 1000));
            ++this.calls;
            return this.calls < 3 ? 20 : -1;
         }
      };
      // Skipping 7 frames first shows the delay counts from the schedule call: the first voice
      // starts at index 37.
      queue.skip(7);
      queue.schedule(timer, 37);
      int[] buffer = new int[200];
      // With 30-frame chunks, the timer's frames 37, 57 and 77 fall inside chunks, not at their
      // edges.
      for(int offset = 0; offset < 200; offset += 30) {
         queue.fill(buffer, offset, Math.min(30, 200 - offset));
      }
      assertEquals(0, buffer[36]);
      assertEquals(1 << 8, buffer[37]);
      assertEquals(1 << 8, buffer[56]);
      assertEquals(2 << 8, buffer[57]);
      assertEquals(3 << 8, buffer[77]);
      // The third call returns -1, so no fourth voice starts and the level stays at three voices.
      assertEquals(3 << 8, buffer[199]);
      queue.skip(100);
      assertEquals(3, queue.size());
   }
}
