/*
 * Checks RequestHelper: sendRequest writes the changed preferences to the .dat file in the folder
 * named by filestore.dir and marks them saved, even when the file cannot be opened; resetState
 * clears the text input and sets the input mode. The folder property is cleared after each test so
 * it does not carry over to other tests.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestHelperTest {
   @TempDir
   Path dir;

   @AfterEach
   void dropFolder() {
      System.clearProperty("filestore.dir");
   }

   /**
    * Fakes a pending change; a last-save time of 0 makes it visible when a save sets the time.
    */
   private static void change(int count, boolean[] changed, int[] values) {
      Preferences.changedCount = count;
      PreferenceFlags.changed = changed;
      PreferenceValues.values = values;
      PreferenceStatus.pending = true;
      SaveState.lastSaveTime = 0L;
   }

   // u8 1, u16 count, then per changed preference u16 index and s32 value, all big-endian.
   @Test
   void sendRequestWritesTheChangedPreferences() throws Exception {
      System.setProperty("filestore.dir", this.dir.toString());
      change(2, new boolean[] {false, true, false, true}, new int[] {5, -1, 7, 9});
      long before = System.currentTimeMillis();
      RequestHelper.sendRequest(17);
      // One byte 1, count 2 as 0, 2, then index 1 with -1 as four 0xff bytes and index 3 with 9;
      // entries 0 and 2 are not flagged, so they are not written.
      assertArrayEquals(new byte[] {1, 0, 2, 0, 1, -1, -1, -1, -1, 0, 3, 0, 0, 0, 9},
            Files.readAllBytes(this.dir.resolve(".dat")));
      assertFalse(PreferenceStatus.pending);
      assertTrue(SaveState.lastSaveTime >= before);
   }

   // A file that can't be opened is given up quietly, and the preferences still count as saved.
   @Test
   void sendRequestGivesUpQuietlyWhenTheFileCantBeOpened() {
      // Nothing creates the missing folder, so opening the file there fails.
      System.setProperty("filestore.dir", this.dir.resolve("missing").toString());
      change(1, new boolean[] {true}, new int[] {3});
      RequestHelper.sendRequest(17);
      assertFalse(PreferenceStatus.pending);
      assertTrue(SaveState.lastSaveTime > 0L);
   }

   @Test
   void resetStateClearsTheTextInput() {
      InputText.value = "abc";
      InputSelection.index = 4;
      // The argument becomes InputMode.current.
      RequestHelper.resetState(6);
      assertEquals("", InputText.value);
      assertEquals(-1, InputSelection.index);
      assertEquals(6, InputMode.current);
   }
}
