/*
 * Builds a two-track MIDI file with the javax.sound.midi API, then reads it back through
 * SequenceReader. The walk always reads from the track with the earliest pending event, and it
 * checks the order, the tick and the computed time of each event. It also checks that seekTo
 * restarts the walk with shifted times. Each read must follow restoreTrackPosition, and each step
 * must end with saveTrackPosition.
 */
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SequenceReaderTest {
   private static void add(Track track, MidiMessage message, long tick) {
      track.add(new MidiEvent(message, tick));
   }

   // Walks every event in time order, the way MidiSequence.decode does, as "track@tick:event=time".
   private static List<String> walk(SequenceReader reader) {
      List<String> events = new ArrayList<>();
      while(!reader.allTracksEnded()) {
         int track = reader.findEarliestTrack();
         reader.restoreTrackPosition(track);
         int event = reader.readEvent(track);
         // A result of 1 is not recorded; the track is saved without advanceTrack before the next
         // pick.
         if(event == 1) {
            reader.resetPosition();
            reader.saveTrackPosition(track);
            continue;
         }

         // Short messages come back packed as status | data1 << 8 | data2 << 16, so note-on 0x90,
         // key 60, velocity 100 reads as 0x643c90.
         events.add(track + "@" + reader.ticks[track] + ":" + Integer.toHexString(event) + "=" + reader.tickToTime(reader.ticks[track]));
         reader.advanceTrack(track);
         reader.saveTrackPosition(track);
      }

      return events;
   }

   @Test
   void walksTracksInTimeOrderWithTempoChangesAndSeeks() throws Exception {
      Sequence sequence = new Sequence(Sequence.PPQ, 96);
      Track first = sequence.createTrack();
      add(first, new ShortMessage(0x90, 0, 60, 100), 0);
      add(first, new SysexMessage(new byte[] {(byte)0xf0, 1, 2, 3, (byte)0xf7}, 5), 10);
      add(first, new MetaMessage(1, new byte[] {'a', 'b'}, 2), 20);
      // The three bytes form the standard MIDI tempo of 0x03d090 = 250000 microseconds per quarter
      // note.
      add(first, new MetaMessage(0x51, new byte[] {3, (byte)0xd0, (byte)0x90}, 3), 96);
      add(first, new ShortMessage(0x80, 0, 60, 0), 192);
      Track second = sequence.createTrack();
      add(second, new ShortMessage(0x90, 1, 72, 80), 50);
      add(second, new ShortMessage(0xc0, 1, 7, 0), 100);
      add(second, new ShortMessage(0x80, 1, 72, 40), 150);
      ByteArrayOutputStream file = new ByteArrayOutputStream();
      MidiSystem.write(sequence, 1, file);

      SequenceReader reader = new SequenceReader(file.toByteArray());
      assertEquals(2, reader.getTrackCount());
      assertEquals(96, reader.division);
      // Each track is moved once through restore, advance and save before any read, matching the
      // steps walk takes after every recorded event.
      for(int track = 0; track < 2; ++track) {
         reader.restoreTrackPosition(track);
         reader.advanceTrack(track);
         reader.saveTrackPosition(track);
      }

      // the tempo falls from 500000 to 250000 at tick 96
      List<String> events = walk(reader);
      // Times are ticks multiplied by the tempo in force: tick 100 gives 96 * 500000 + 4 * 250000
      // = 49000000.
      assertEquals(List.of("0@0:643c90=0", "0@10:0=5000000", "0@20:3=10000000", "1@50:504891=25000000",
         "0@96:2=48000000", "1@100:7c1=49000000", "1@150:284881=61500000", "0@192:3c80=72000000"), events);
      // After seekTo(7), the walk starts again from the first event, and every time is offset by
      // 7.
      reader.seekTo(7L);
      List<String> again = walk(reader);
      assertEquals(events.size(), again.size());
      assertEquals("0@0:643c90=7", again.get(0));
      // before the first tempo change, the starting tempo again
      assertEquals("0@10:0=5000007", again.get(1));
   }
}
