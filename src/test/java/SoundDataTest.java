/*
 * Writes one sound command into a BitReader, reads it with readCommand, and applies it to a song
 * with applyCommand; only the note in the slot named by the command changes.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SoundDataTest {
   @Test
   void readsACommandAndAppliesItToTheSongsSlot() {
      BitReader bytes = new BitReader(16);
      // The leading short 2 selects notes[2]; then follow the pan, the velocity, an int, and a
      // null-terminated label.
      bytes.writeShort((byte)0, 2);
      bytes.writeByte(0, -5);
      bytes.writeShort((byte)0, 300);
      bytes.writeInt((byte)0, 12345);
      for(byte b : "bell\0".getBytes()) {
         bytes.writeByte(0, b);
      }

      // Rewinds to 0 so readCommand starts at the slot index.
      bytes.position = 0;
      Song song = new Song();
      song.notes = new Note[] {new Note(), new Note(), new Note()};
      SoundDataBase command = new SoundData();
      command.readCommand(bytes, (byte)-120);
      command.applyCommand((byte)-50, song);
      assertEquals("bell", song.notes[2].label);
      assertEquals(-5, song.notes[2].pan);
      assertEquals(300, song.notes[2].velocity);
      assertNull(song.notes[1].label);
   }
}
