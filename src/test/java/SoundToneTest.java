import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

/**
 * Builds tone records by hand and checks the synthesized wave forms, envelopes and filter.
 */
class SoundToneTest {
   // 220.5 Hz: a period of exactly 100 samples
   static final int HZ_220_5 = 220 << 16 | 32768;

   // A tone record: pitch envelope (form, start, end, 2 points), volume points {time, level}, duration, offset, filter.
   static byte[] tone(int form, int start, int end, int[] volume, int ms, int offset, byte... filter) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(form);
      out.writeInt(start);
      out.writeInt(end);
      out.writeByte(2);
      out.writeInt(0);
      out.writeInt(-1);
      // The count is of {time, level} pairs.
      out.writeByte(volume.length / 2);
      for(int v : volume) {
         out.writeShort(v);
      }
      out.writeShort(ms);
      out.writeShort(offset);
      // Without filter bytes, a single zero byte is written.
      out.write(filter.length == 0 ? new byte[1] : filter);
      return bytes.toByteArray();
   }

   static int[] synth(byte[] record, int samples) {
      SoundTone tone = new SoundTone();
      tone.decode(new BitReader(record));
      // The length in ms comes from the sample count: 200 samples give 9 ms.
      return tone.synthesize(samples, samples * 1000 / 22050);
   }

   /**
    * Level 65535 from time 0 to time 65535.
    */
   static final int[] FULL = {0, 65535, 65535, 65535};

   @Test
   void eachWaveForm() throws IOException {
      int[] square = synth(tone(1, HZ_220_5, HZ_220_5, FULL, 0, 0), 200);
      int[] sine = synth(tone(2, HZ_220_5, HZ_220_5, FULL, 0, 0), 200);
      int[] saw = synth(tone(3, HZ_220_5, HZ_220_5, FULL, 0, 0), 200);
      int[] noise = synth(tone(4, HZ_220_5, HZ_220_5, FULL, 0, 0), 2000);
      for(int n = 0; n < 200; ++n) {
         assertEquals(n % 100 < 50 ? 32766 : -32767, square[n], "square " + n);
         assertEquals(32767 * Math.sin(Math.PI * n / 50), sine[n], 3.0, "sine " + n);
         assertEquals(-32767 + 65535 * (n % 100) / 100.0, saw[n], 3.0, "saw " + n);
      }
      long sum = 0;
      int repeats = 0;
      for(int n = 0; n < 2000; ++n) {
         assertTrue(Math.abs(noise[n]) <= 32767);
         sum += noise[n];
         // Counts samples equal to the one a period earlier.
         repeats += n >= 100 && noise[n] == noise[n - 100] ? 1 : 0;
      }
      assertTrue(Math.abs(sum / 2000) < 2000 && repeats < 5, "noise is neither biased nor periodic");
   }

   @Test
   void envelopesRunBetweenTheirPoints() throws IOException {
      // volume rises to full at the middle and falls back to 0; pitch sweeps from 110.25 Hz to 441 Hz
      int[] out = synth(tone(1, HZ_220_5 / 2, HZ_220_5 * 2, new int[] {0, 0, 32768, 65535, 65535, 0}, 0, 0), 22050);
      for(int n : new int[] {2000, 5512, 11024, 16000, 20000}) {
         double level = n < 11025 ? n / 11025.0 : (22050 - n) / 11025.0;
         assertEquals(32767 * level, Math.abs(out[n]), 400, "level at " + n);
      }
      // cycles in the first and the last tenth of a second: 0.1 s times the mean frequency there
      assertEquals(12.7, edges(out, 0, 2205), 1.0);
      assertEquals(42.4, edges(out, 19845, 22050), 1.0);
   }

   static int edges(int[] out, int from, int to) {
      // Counts upward zero crossings, one per cycle.
      int count = 0;
      for(int n = from + 1; n < to; ++n) {
         count += out[n - 1] < 0 && out[n] > 0 ? 1 : 0;
      }
      return count;
   }

   @Test
   void filterShapesTheOutput() throws IOException {
      // one pole pair (channel 1) at 1000 Hz, 20 dB damping: r = 0.9; or the same as a zero pair (channel 0)
      int octaves = (int)Math.round(Math.log(1000 / 32.703197) / Math.log(2) * 8192);
      byte[] poles = {0x01, 0, 0, 0, 0, 0, (byte)(octaves >> 8), (byte)octaves, 0x33, 0x33};
      byte[] zeros = {0x10, 0, 0, 0, 0, 0, (byte)(octaves >> 8), (byte)octaves, 0x33, 0x33};
      byte[] quieter = {0x10, 0x07, (byte)0xFF, 0x07, (byte)0xFF, 0, 0, 0, 0, 0};
      // Level 1000 of 65535 keeps the peak near 32767 * 1000 / 65535 ≈ 500, so a gain of 18 does
      // not clip.
      int[] quiet = {0, 1000, 65535, 1000};
      int atPeak = peak(synth(tone(2, 1000 << 16, 1000 << 16, quiet, 0, 0, poles), 4000));
      int offPeak = peak(synth(tone(2, 5000 << 16, 5000 << 16, quiet, 0, 0, poles), 4000));
      int notched = peak(synth(tone(2, 1000 << 16, 1000 << 16, quiet, 0, 0, zeros), 4000));
      int plain = peak(synth(tone(2, 1000 << 16, 1000 << 16, quiet, 0, 0), 4000));
      int lowered = peak(synth(tone(2, 1000 << 16, 1000 << 16, quiet, 0, 0, quieter), 4000));
      assertEquals(500, plain, 2);
      // the gains of 1 / ((1 - r e^jw e^-jθ)(1 - r e^jw e^jθ)) at w = θ and at 5000 Hz, and of its inverse at θ
      assertEquals(18.4, atPeak / (double)plain, 1.0);
      assertEquals(0.68, offPeak / (double)plain, 0.05);
      assertEquals(0.054, notched / (double)plain, 0.01);
      // 2047 / 327.68 dB = 6.25 dB down
      assertEquals(Math.pow(10, -6.25 / 20), lowered / (double)plain, 0.02);
   }

   // the largest magnitude after the filter has settled
   static int peak(int[] out) {
      int peak = 0;
      for(int n = out.length / 2; n < out.length; ++n) {
         peak = Math.max(peak, Math.abs(out[n]));
      }
      return peak;
   }
}
