/*
 * Decompresses a stored bzip2 file with Bzip2Decoder and compares it byte for byte with text
 * rebuilt in memory. It does this once with a full-size output buffer and once with a buffer too
 * small for the whole stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class Bzip2DecoderTest {
   // bzip2-lines.bz2 is `bzip2 -1` (Debian bzip2 1.0.8) of these lines: 302050 bytes, three 100k blocks.
   private static byte[] lines() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      String alphabet = "abcdefghijklmnopqrstuvwxyz";
      for(int i = 0; i < 6500; ++i) {
         out.writeBytes((alphabet.substring(i % 26) + alphabet.substring(0, i % 26)).getBytes());
         for(int j = 0; j < i % 40; ++j) {
            out.write('0' + i % 10);
         }

         out.write('\n');
      }

      return out.toByteArray();
   }

   @Test
   void givesBackTheBytesBzip2Compressed() throws Exception {
      byte[] in;
      try(InputStream stream = Bzip2DecoderTest.class.getResourceAsStream("bzip2-lines.bz2")) {
         in = stream.readAllBytes();
      }

      byte[] expected = lines();
      byte[] out = new byte[expected.length];
      assertEquals(expected.length, Bzip2Decoder.decompress(out, out.length, in, in.length, 4));
      assertArrayEquals(expected, out);
      // it stops when the output is full
      byte[] part = new byte[150000];
      // The returned count is the buffer's size, and the bytes written are the stream's first
      // 150000.
      assertEquals(part.length, Bzip2Decoder.decompress(part, part.length, in, in.length, 4));
      assertArrayEquals(java.util.Arrays.copyOf(expected, part.length), part);
   }
}
