/*
 * Runs the audio pump end to end: two voices are registered on a queue, mixed through a 22050 Hz
 * stereo channel, and written to a WAV file named by the wavdevice.file property. The test waits
 * until enough frames are on disk, stops the pump, then checks the header and sample values at
 * chosen frames.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class PollingTaskTest {
   @Test
   @Timeout(30)
   void pumpWritesTheMixedChannelToTheDevice(@TempDir Path dir) throws Exception {
      Path wav = dir.resolve("out.wav");
      System.setProperty("wavdevice.file", wav.toString());
      AudioSettings.stereo = true;
      AudioSourceQueue queue = new AudioSourceQueue();
      SamplePlayer[] voices = {AudioSourceQueueTest.voice(100, 3000), AudioSourceQueueTest.voice(-30, 1000)};
      for(SamplePlayer voice : voices) {
         voice.setShifted(255);
         queue.registerNode(voice);
      }
      // the voices read the stereo setting as they mix, so it holds until the pump stops
      try {
         Handler handler = new Handler(new Channel(queue, 22050));
         synchronized(handler) {
            // The handler is also the monitor waited on; the loop runs until the file holds its
            // 44-byte header plus 3500 stereo 16-bit frames of 4 bytes each, checking again at
            // least once a second.
            while(Files.size(wav) < 44 + 4 * 3500) {
               handler.wait(1000L);
            }
         }
         // Asks the pump to stop, then waits until it reports it is no longer running, so the file
         // is complete before it is read.
         handler.pump.stopRequested = true;
         while(handler.pump.running) {
            Thread.sleep(5L);
         }
      } finally {
         AudioSettings.stereo = false;
      }

      ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
      // In the WAV header, offsets 22, 24 and 40 hold the channel count, the sample rate and the
      // data length.
      assertEquals(2, bytes.getShort(22));
      assertEquals(22050, bytes.getInt(24));
      assertEquals(bytes.capacity() - 44, bytes.getInt(40));
      // at full volume the mix holds s * 65280, the device gets s * 255: both voices, the long one, silence
      for(int frame : new int[] {0, 999, 1000, 2999, 3000, 3499}) {
         // The 1000-frame voice adds -30 to the 3000-frame voice's 100 until frame 1000, giving
         // 70; then only 100 is left until frame 3000, then silence.
         int expected = frame < 1000 ? 70 * 255 : frame < 3000 ? 100 * 255 : 0;
         assertEquals(expected, bytes.getShort(44 + frame * 4), "left " + frame);
         assertEquals(expected, bytes.getShort(46 + frame * 4), "right " + frame);
      }
   }
}
