import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundMixerTest {
   @TempDir
   Path root;

   // An effect in the archive folder as group 3, file 9: the tones in slots 0 and 1, then the loop points in ms.
   SoundMixer load(byte[] first, byte[] second, int loopStart, int loopEnd) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bytes.write(first);
      bytes.write(second);
      bytes.write(new byte[8]);
      // Loop points as big-endian 16-bit ms.
      bytes.write(new byte[] {(byte)(loopStart >> 8), (byte)loopStart, (byte)(loopEnd >> 8), (byte)loopEnd});
      Files.createDirectories(this.root.resolve("3"));
      Files.write(this.root.resolve("3/9"), bytes.toByteArray());
      return SoundMixer.load(new Archive(this.root.toFile()), 3, 9);
   }

   static byte[] square(int ms, int offset) throws IOException {
      return SoundToneTest.tone(1, SoundToneTest.HZ_220_5, SoundToneTest.HZ_220_5, SoundToneTest.FULL, ms, offset);
   }

   @Test
   void loadRendersTwoTonesAtTheirOffsets() throws IOException {
      // a square for 100 ms at 40 ms, a sine for 50 ms at 200 ms; loop from 60 to 240 ms
      byte[] sine = SoundToneTest.tone(2, SoundToneTest.HZ_220_5, SoundToneTest.HZ_220_5, SoundToneTest.FULL, 50, 200);
      SampleData wave = load(square(100, 40), sine, 60, 240).toWave();
      assertEquals(22050, wave.sampleRate);
      assertEquals(250 * 22050 / 1000, wave.data.length);
      // 60 ms and 240 ms at 22.05 samples a ms give 1323 and 5292.
      assertEquals(1323, wave.loopStart);
      assertEquals(5292, wave.loopEnd);
      for(int n = 0; n < wave.data.length; ++n) {
         int expected = 0;
         // 40 ms is sample 882 and 100 ms is 2205 samples; full 16-bit samples are cut to 8 bits
         // as 127 and -128.
         if(n >= 882 && n < 882 + 2205) {
            expected = (n - 882) % 100 < 50 ? 127 : -128;
         } else if(n >= 4410 && n < 4410 + 1102) {
            // 200 ms is sample 4410, and 50 ms is 1102 samples, rounded down from 1102.5.
            expected = (int)Math.floor(32767 * Math.sin(Math.PI * (n - 4410) / 50) / 256);
         }
         assertEquals(expected, wave.data[n], 1.0, "sample " + n);
      }
   }

   @Test
   void alignTracksMovesTheEarliestStartToZero() throws IOException {
      // tracks at 100 and 250 ms, loop at 60..400 ms: the loop start is earliest, 3 steps of 20 ms
      SoundMixer looped = load(square(10, 100), square(10, 250), 60, 400);
      assertEquals(3, looped.alignTracks());
      SampleData wave = looped.toWave();
      // The tracks end at 260 ms, so moving by 60 leaves 200 ms.
      assertEquals(200 * 22050 / 1000, wave.data.length);
      assertEquals(0, wave.loopStart);
      assertEquals(340 * 22050 / 1000, wave.loopEnd);
      // The first square now starts at 100 - 60 = 40 ms.
      assertEquals(0, wave.data[40 * 22050 / 1000 - 1]);
      assertEquals(127, wave.data[40 * 22050 / 1000]);
      // no loop (start not below end): only the tracks count, and the loop points stay
      SoundMixer plain = load(square(10, 100), square(10, 250), 500, 500);
      // The earliest track at 100 ms gives 5 steps, which leaves 260 - 100 = 160 ms.
      assertEquals(5, plain.alignTracks());
      wave = plain.toWave();
      assertEquals(160 * 22050 / 1000, wave.data.length);
      assertEquals(500 * 22050 / 1000, wave.loopStart);
      assertEquals(127, wave.data[0]);
      // 10 ms is less than one 20 ms step, so nothing moves.
      assertEquals(0, load(square(10, 10), square(10, 250), 0, 0).alignTracks());
   }
}
