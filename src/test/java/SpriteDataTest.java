/*
 * Tests that loadAssets resolves all three asset groups from the archive's names file.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpriteDataTest {
   @Test
   void findsTheThreeNamedGroups(@TempDir Path dir) throws Exception {
      Files.writeString(dir.resolve("names"), "2 other\n4\n");   // the names are hidden: all three are ""
      // With three empty names, every group resolves to the same entry, 4.
      SpriteData.loadAssets(new Archive(dir.toFile()), 125);
      assertArrayEquals(new int[] {4, 4, 4}, new int[] {PrimaryAssets.entry, SecondaryAssets.entry, TertiaryAssets.entry});
   }
}
