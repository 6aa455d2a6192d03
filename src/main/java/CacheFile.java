/*
 * Opens a FileOutputStream when built, which creates or empties the file; write passes each byte
 * range straight to it, and close must follow the last write.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// A local file (FileStore) written from its start.
final class CacheFile {
   private final FileOutputStream out;

   CacheFile(File file) throws IOException {
      this.out = new FileOutputStream(file);
   }

   final void write(byte[] buffer, int offset, int guard, int length) throws IOException {
      this.out.write(buffer, offset, length);
   }

   final void close(byte guard) throws IOException {
      this.out.close();
   }
}
