import java.util.Arrays;

final class DataLoader {
   // length bytes of the blob from offset (one 128x128 layer).
   static byte[] createTile(int offset, ImageBlobKeys keys, int length, boolean unused) {
      // An offset past the blob's length throws. A range running past the end is padded with
      // zeros. Layer n of 128x128 starts at n * 16384.
      return Arrays.copyOfRange(keys.data, offset, offset + length);
   }
}
