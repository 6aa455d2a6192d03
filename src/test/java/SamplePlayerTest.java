/*
 * Checks SamplePlayer mixing: forward and reverse play, counted and endless loops including
 * ping-pong, half speed, equal-power stereo panning, volume ramps and the max-level estimate.
 * mix() sizes a zeroed buffer for the current stereo setting, lets the voice add into it and
 * shifts each value down by 8 bits. The create arguments used here are speed (256 is one sample
 * per frame), volume and pan (0 left, 8192 centre, 16384 right).
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SamplePlayerTest {
   // samples 1..10; at volume 64 a sample s adds s << 8 to the mix
   static final byte[] RAMP = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

   static int[] mix(SamplePlayer voice, int frames) {
      int[] buffer = new int[frames * (AudioSettings.stereo ? 2 : 1)];
      voice.fill(buffer, 0, frames);
      return Arrays.stream(buffer).map(v -> v >> 8).toArray();
   }

   /**
    * Stereo is a shared static, so it goes back to mono after every test, including one that fails
    * partway.
    */
   @AfterEach
   void mono() {
      AudioSettings.stereo = false;
   }

   @Test
   void playsLoopsAndReverse() {
      SamplePlayer voice = SamplePlayer.create(new SampleData(22050, RAMP, 2, 6), 256, 64, 8192);
      voice.setLoopCount(2);
      // The loop covers samples 3..6: it plays once in passing and twice more for a count of 2,
      // then 7..10 run out and the remaining frames stay 0.
      assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 3, 4, 5, 6, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0}, mix(voice, 20));
      assertTrue(voice.isAtEnd());
      voice = SamplePlayer.create(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192);
      voice.setDirection(true);
      // The position has 8 fraction bits, so 9 << 8 is the last sample, 10.
      voice.setSamplePos(9 << 8);
      assertArrayEquals(new int[] {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0}, mix(voice, 12));
      // half speed at twice the volume: every other value lies halfway between two samples
      voice = SamplePlayer.create(new SampleData(22050, RAMP, 0, 0), 128, 128, 8192);
      // Speed 128 advances half a sample each frame and volume 128 doubles each value, so 1, 1.5,
      // 2 and so on read as 2, 3, 4.
      assertArrayEquals(new int[] {2, 3, 4, 5, 6, 7}, mix(voice, 6));
      // An empty sample gives no voice at all.
      assertNull(SamplePlayer.create(new SampleData(22050, new byte[0], 0, 0), 256, 64, 0));
   }

   @Test
   void pingPongTurnsAtTheLoopEnds() {
      SamplePlayer voice = SamplePlayer.create(new SampleData(22050, RAMP, 2, 6, true), 256, 64, 8192);
      voice.setLoopCount(-1);
      int[] out = mix(voice, 200);
      // Forward up to the loop end at 6, then back down.
      assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 5, 4}, Arrays.copyOf(out, 8));
      int turns = 0;
      for(int n = 6; n < 200; ++n) {
         assertTrue(out[n] >= 3 && out[n] <= 6, "stays in the loop");
         // A turn is counted where the step direction flips between consecutive frames.
         turns += out[n] != out[n - 1] && (out[n] > out[n - 1]) != (out[n - 1] > out[n - 2]) ? 1 : 0;
      }
      assertTrue(turns > 40, "keeps turning: " + turns);
      // a counted ping-pong plays out backwards to the start after its last turn
      voice = SamplePlayer.create(new SampleData(22050, RAMP, 2, 6, true), 256, 64, 8192);
      voice.setLoopCount(3);
      out = mix(voice, 30);
      assertArrayEquals(new int[] {2, 1, 0}, Arrays.copyOfRange(out, 17, 20));
      assertTrue(voice.isAtEnd());
   }

   @Test
   void stereoPansWithEqualPower() {
      AudioSettings.stereo = true;
      // a side gets the volume times the square root of 2 (181 -> 256), the centre the volume on both
      assertArrayEquals(new int[] {4, 0, 8, 0}, mix(SamplePlayer.create(new SampleData(22050, RAMP, 0, 0), 256, 181, 0), 2));
      assertArrayEquals(new int[] {0, 4, 0, 8}, mix(SamplePlayer.create(new SampleData(22050, RAMP, 0, 0), 256, 181, 16384), 2));
      assertArrayEquals(new int[] {1, 1, 2, 2}, mix(SamplePlayer.create(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192), 2));
   }

   @Test
   void rampsReachTheirTarget() {
      byte[] flat = new byte[1000];
      Arrays.fill(flat, (byte)100);
      SamplePlayer voice = SamplePlayer.create(new SampleData(22050, flat, 0, 0), 256, 16320, 8192);
      voice.setVolume(100, 1600);
      int[] out = mix(voice, 200);
      // At volume v a sample s reads s × v / 64, so a flat 100 reads v × 400 >> 8: the first frame
      // is still at the starting volume and the last has reached the target.
      assertEquals(16320 * 400 >> 8, out[0]);
      assertTrue(out[50] < out[0] && out[50] > out[99]);
      assertEquals(1600 * 400 >> 8, out[199]);
      assertFalse(voice.isRamping());
      assertEquals(1600, voice.getTarget());
   }

   @Test
   void maxLevelFallsWithThePlayedShare() {
      SamplePlayer voice = SamplePlayer.create(new SampleData(22050, new byte[20000], 0, 0), 256, 16320, 8192);
      voice.skip(15000);
      // 765 a quarter of the way left, capped at 255: the product overflowed int here once
      assertEquals(191, voice.getMaxLevel(), 1);
   }
}
