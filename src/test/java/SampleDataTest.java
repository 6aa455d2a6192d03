/*
 * Checks transcode from 22050 to 44100 Hz and from 44100 to 11025 Hz: the data is resampled and
 * the loop points are scaled with the rate.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SampleDataTest {
   @Test
   void transcodeResamplesTheDataRateAndLoop() {
      SampleData sample = new SampleData(22050, new byte[] {0, 10, 20, -20}, 1, 3).transcode(new StreamCodec2(22050, 44100));
      // Doubling the rate puts a midpoint between each pair of samples (0, 5, 10, 15, 20, then 0
      // between 20 and -20), and the loop 1..3 becomes 2..6.
      assertArrayEquals(new byte[] {0, 5, 10, 15, 20, 0, -20, -20}, sample.data);
      assertEquals(44100, sample.sampleRate);
      assertEquals(2, sample.loopStart);
      assertEquals(6, sample.loopEnd);
      // equal points stay equal; distinct ones that fall together are kept apart
      sample = new SampleData(44100, new byte[8], 5, 5).transcode(new StreamCodec2(44100, 11025));
      assertEquals(2, sample.data.length);
      assertEquals(1, sample.loopStart);
      assertEquals(1, sample.loopEnd);
      sample = new SampleData(44100, new byte[8], 4, 5).transcode(new StreamCodec2(44100, 11025));
      // At a quarter of the rate, 4 and 5 both map to 1; because they started out distinct, the
      // start drops to 0 so it stays before the end.
      assertEquals(0, sample.loopStart);
      assertEquals(1, sample.loopEnd);
   }
}
