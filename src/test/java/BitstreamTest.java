import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

// Test data: 0.12 s of 44100 Hz mono (silence, a 3 kHz tone at 0.3, a gap, the tone at 0.05) encoded by
// vorbis-tools 1.4.2 `oggenc -q 0`: 256/2048 blocks, both used, silent blocks with unused floors. The Ogg stream was
// unframed: vorbis-setup.bin = the identification header's blocksize byte + the setup header after its 7-byte tag;
// vorbis-tone.bin = int32 rate, length 5292, loop start 100, loop end ~5000, packet count, then the audio packets
// laced as in Ogg. vorbis-tone-oggdec.pcm8.gz = `oggdec` of the same file, each 16-bit sample >> 8.
class BitstreamTest {
   @TempDir
   File root;

   private Archive archive(boolean withSetup) throws Exception {
      if(withSetup) {
         Files.createDirectories(root.toPath().resolve("0"));
         // Group 0, file 0 holds the shared setup. Without it, reads give null (see
         // waitsForTheSharedSetup).
         Files.write(root.toPath().resolve("0/0"), resource("vorbis-setup.bin"));
      }

      Files.createDirectories(root.toPath().resolve("1"));
      // Group 1, file 0 holds the tone that the tests read as id 1.
      Files.write(root.toPath().resolve("1/0"), resource("vorbis-tone.bin"));
      return new Archive(root);
   }

   private static byte[] resource(String name) throws Exception {
      try(InputStream in = BitstreamTest.class.getResourceAsStream(name)) {
         // A missing resource gives null, and readAllBytes then throws NullPointerException.
         return in.readAllBytes();
      }
   }

   @Test
   void decodesLikeTheReferenceDecoder() throws Exception {
      SampleData sample = Bitstream.readFromStream(archive(true), 1).readPcm(null);
      assertEquals(44100, sample.sampleRate);
      assertEquals(100, sample.loopStart);
      assertEquals(5000, sample.loopEnd);
      assertTrue(sample.pingPong);
      byte[] reference;
      try(InputStream in = new GZIPInputStream(BitstreamTest.class.getResourceAsStream("vorbis-tone-oggdec.pcm8.gz"))) {
         reference = in.readAllBytes();
      }

      assertEquals(reference.length, sample.data.length);
      int loud = 0;
      int rounded = 0;
      for(int i = 0; i < reference.length; ++i) {
         // Each sample may be off by 1 from rounding. Fewer than 50 may differ at all, and over
         // 500 must exceed 30, so near-silence cannot pass.
         assertEquals(reference[i], sample.data[i], 1, "sample " + i);
         loud += Math.abs(reference[i]) > 30 ? 1 : 0;
         rounded += reference[i] != sample.data[i] ? 1 : 0;
      }

      assertTrue(loud > 500);
      assertTrue(rounded < 50);
   }

   // A budget that runs out stops the decode between packets; the next calls resume it. After clearTables the
   // shared setup is read again.
   @Test
   void resumesAfterTheBudgetAndDecodesAgainAfterClearTables() throws Exception {
      Archive archive = archive(true);
      byte[] whole = Bitstream.readFromStream(archive, 1).readPcm(null).data;
      Bitstream stream = Bitstream.readFromStream(archive, 1);
      int[] budget = {1000};
      int pauses = 0;
      SampleData sample;
      while((sample = stream.readPcm(budget)) == null) {
         // A null return means the budget ran out, so it must have been spent to 0 or below.
         assertTrue(budget[0] <= 0);
         budget[0] = 1000;
         ++pauses;
      }

      // At 1000 a call the decode pauses at least four times, and the pieced result equals the
      // one-call decode.
      assertTrue(pauses >= 4);
      assertArrayEquals(whole, sample.data);
      // Drops the shared setup, which the next read must load again from group 0.
      Bitstream.clearTables();
      assertArrayEquals(whole, Bitstream.readFromStream(archive, 1).readPcm(null).data);
   }

   @Test
   void waitsForTheSharedSetup() throws Exception {
      // Cleared first so that setup cached by an earlier test cannot satisfy the reads.
      Bitstream.clearTables();
      assertNull(Bitstream.readFromStream(archive(false), 1));
      assertNull(Bitstream.readFromStreamAt(archive(false), 1, 0));
   }
}
