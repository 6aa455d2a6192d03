/*
 * Checks that EntryLookup.lookup reads its key as group in the high 16 bits and entry in the low
 * 16 bits. It loads a group from the Archive into Registry.entries only when first asked. Missing
 * entries, entries past the last file and absent groups give null.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntryLookupTest {
   @Test
   void lookupLoadsTheGroupOnDemand(@TempDir Path root) throws Exception {
      Files.createDirectories(root.resolve("3"));
      Files.write(root.resolve("3/0"), new byte[] {1});
      Files.write(root.resolve("3/2"), new byte[] {4, 5});
      Files.write(root.resolve("3/5"), new byte[] {6});
      Registry.archive = new Archive(root.toFile());
      try {
         assertNull(Registry.entries[3]);
         assertArrayEquals(new byte[] {4, 5}, EntryLookup.lookup((byte)43, 3 << 16 | 2).data);
         // The same object comes back as the one stored in Registry.entries[3], so lookups serve
         // the loaded group.
         assertSame(EntryLookup.lookup((byte)43, 3 << 16), Registry.entries[3][0]);
         assertNull(EntryLookup.lookup((byte)43, 3 << 16 | 1));
         assertNull(EntryLookup.lookup((byte)43, 3 << 16 | 6));
         assertNull(EntryLookup.lookup((byte)43, 4 << 16));
         assertNull(Registry.entries[4]);
      } finally {
         // The static registry is reset so later tests do not see this archive or group.
         Registry.archive = null;
         Registry.entries[3] = null;
      }
   }
}
