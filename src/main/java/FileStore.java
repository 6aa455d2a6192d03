import java.io.File;
import java.io.IOException;

// The client's local files: <folder>/<name>.dat, the folder named by the system property filestore.dir, else the
// working folder. The suffix keeps an empty name a file name.
final class FileStore {
   static CacheFile open(byte guard, String name) throws IOException {
      // With filestore.dir unset, open(_, "cache") opens ./cache.dat.
      return new CacheFile(new File(System.getProperty("filestore.dir", "."), name + ".dat"));
   }
}
