/*
 * Packs two MIDI tracks into the split-stream form MidiSequence.load unpacks, stores it in a
 * temporary archive and checks the result through javax.sound.midi and through decode. Each event
 * is spread over several streams: its kind with channel bits folded in, a variable-length delta
 * time, and its data as differences from the previous value of the same sort. One test parses the
 * unpacked data as a standard MIDI file and compares every tick and message with the source
 * tables; the other checks which keys decode marks for each bank and program.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class MidiSequenceTest {
   /**
    * Kinds as written to the kinds stream; kinds from END upward carry no channel bits.
    */
   static final int ON = 0, OFF = 1, CONTROL = 2, BEND = 3, PROGRAM = 6, END = 7, TEMPO = 23;
   // the streams in the order the unpacker reads them: kinds, delta times, controller numbers, then the values
   static final int KINDS = 0, DELTAS = 1, CONTROLLERS = 2, SWITCH = 3, BEND_HIGH = 6, VOLUME = 8, KEY = 10,
      ON_VELOCITY = 11, OFF_VELOCITY = 13, PROGRAMS = 17, BEND_LOW = 18, TEMPOS = 23;

   // {delta, kind, channel, a, b}; a tempo change is followed at once by the end of its track
   static final int[][] TRACK0 = {{0, TEMPO, 0, 600000}, {0, CONTROL, 0, 0, 1}, {0, CONTROL, 0, 32, 2},
      {0, PROGRAM, 0, 5}, {0, CONTROL, 0, 7, 100}, {0, ON, 0, 60, 100}, {96, ON, 0, 64, 90}, {200, OFF, 0, 60, 64},
      {0, ON, 0, 67, 0}, {0, CONTROL, 0, 7, 80}, {0, CONTROL, 0, 64, 127}, {96, BEND, 0, 9192}, {96, TEMPO, 0, 400000},
      {0, END}};
   static final int[][] TRACK1 = {{0, ON, 9, 36, 120}, {48, OFF, 9, 36, 0}, {0, PROGRAM, 1, 10}, {0, ON, 1, 72, 80},
      {100, BEND, 1, 5192}, {20, OFF, 1, 72, 40}, {0, END}};

   @TempDir
   File root;

   // Packs two tracks (96 ticks a beat) the way MidiSequence unpacks them; values are deltas from the last.
   static byte[] pack() {
      // One stream for each index up to 23; streams the tables never use stay empty and add no
      // bytes.
      ByteArrayOutputStream[] streams = new ByteArrayOutputStream[24];
      for(int i = 0; i < streams.length; ++i) {
         streams[i] = new ByteArrayOutputStream();
      }

      // Running values shared by both tracks, so deltas in the second track continue from where
      // the first left off.
      int channel = 0, key = 0, bend = 0, controller = 0;
      int[] velocities = new int[2];
      int[] controllerValues = new int[128];
      for(int[][] track : new int[][][] {TRACK0, TRACK1}) {
         for(int[] e : track) {
            // Each delta is encoded into a fresh BitReader, and only its first position bytes are
            // copied out.
            BitReader delta = new BitReader(5);
            delta.writeVarInt(e[0], 0);
            streams[DELTAS].write(delta.bytes, 0, delta.position);
            int kind = e[1];
            // Kind in the low 4 bits, the XOR of the new and previous channel above; switching
            // from channel 0 to 9 on a note-on writes 0 | 9 << 4 = 144.
            streams[KINDS].write(kind >= END ? kind : kind | (channel ^ e[2]) << 4);
            if(kind == TEMPO) {
               // Three big-endian bytes, the same ones a set-tempo meta event carries.
               streams[TEMPOS].writeBytes(new byte[] {(byte)(e[3] >> 16), (byte)(e[3] >> 8), (byte)e[3]});
            }

            // Tempo and end events stop here: they neither change the running channel nor write
            // other streams.
            if(kind >= END) {
               continue;
            }

            channel = e[2];
            if(kind == ON || kind == OFF) {
               // Note-ons and note-offs share one running key but keep separate running
               // velocities, indexed by kind 0 or 1.
               streams[KEY].write(e[3] - key);
               key = e[3];
               streams[kind == ON ? ON_VELOCITY : OFF_VELOCITY].write(e[4] - velocities[kind]);
               velocities[kind] = e[4];
            } else if(kind == CONTROL) {
               streams[CONTROLLERS].write(e[3] - controller);
               controller = e[3];
               // Controller 7 values go to the volume stream, 64 to the switch stream, and others
               // (0 and 32 here) to the programs stream, each as a delta from that controller's
               // own last value.
               streams[e[3] == 7 ? VOLUME : e[3] == 64 ? SWITCH : PROGRAMS].write(e[4] - controllerValues[e[3]]);
               controllerValues[e[3]] = e[4];
            } else if(kind == BEND) {
               // The bend delta is split into its low 7 bits and the rest shifted right by 7; 9192
               // - 0 gives 104 and 71, since 71 * 128 + 104 = 9192.
               streams[BEND_LOW].write(e[3] - bend & 127);
               streams[BEND_HIGH].write(e[3] - bend >> 7);
               bend = e[3];
            } else {
               // Program numbers are written as plain values, not deltas, into the same stream as
               // the bank controllers.
               streams[PROGRAMS].write(e[3]);
            }
         }
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for(ByteArrayOutputStream stream : streams) {
         out.writeBytes(stream.toByteArray());
      }

      // The trailer after the streams: the track count 2, then the division 96 as a big-endian
      // short.
      out.writeBytes(new byte[] {2, 0, 96});
      return out.toByteArray();
   }

   private MidiSequence load() throws Exception {
      Files.createDirectories(root.toPath().resolve("3"));
      Files.write(root.toPath().resolve("3/7"), pack());
      return MidiSequence.load(new Archive(root), 3, 7);
   }

   @Test
   void unpacksToAMidiFileWithTheSameEvents() throws Exception {
      Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(load().data));
      assertEquals(96, sequence.getResolution());
      assertEquals(2, sequence.getTracks().length);
      int[][][] tracks = {TRACK0, TRACK1};
      for(int t = 0; t < 2; ++t) {
         javax.sound.midi.Track track = sequence.getTracks()[t];
         assertEquals(tracks[t].length, track.size());
         long tick = 0;
         for(int i = 0; i < track.size(); ++i) {
            int[] e = tracks[t][i];
            // Deltas add up to the absolute ticks the parsed Track holds.
            tick += e[0];
            assertEquals(tick, track.get(i).getTick());
            assertArrayEquals(message(e), track.get(i).getMessage().getMessage(), "track " + t + " event " + i);
         }
      }
   }

   /**
    * Builds the bytes a standard MIDI message carries for a table row: status with the channel in
    * the low nibble, then the data; meta events start with 0xFF, written as -1.
    */
   private static byte[] message(int[] e) {
      switch(e[1]) {
      case TEMPO:
         return new byte[] {-1, 0x51, 3, (byte)(e[3] >> 16), (byte)(e[3] >> 8), (byte)e[3]};
      case END:
         return new byte[] {-1, 0x2f, 0};
      case BEND:
         // Pitch bend sends the low 7 bits first, then the high bits.
         return new byte[] {(byte)(0xe0 | e[2]), (byte)(e[3] & 127), (byte)(e[3] >> 7)};
      case PROGRAM:
         return new byte[] {(byte)(0xc0 | e[2]), (byte)e[3]};
      default:
         // Kinds 0, 1 and 2 pick note-on 0x90, note-off 0x80 and control change 0xB0.
         return new byte[] {(byte)(new int[] {0x90, 0x80, 0xb0}[e[1]] | e[2]), (byte)e[3], (byte)e[4]};
      }
   }

   // Programs are (bank MSB << 14) + (bank LSB << 7) + program, channel 10 plays bank 128; keys count from a
   // note-on with a velocity above 0.
   @Test
   void decodeListsTheKeysOfEachProgram() throws Exception {
      MidiSequence song = load();
      song.decode();
      // Bank MSB 1 from controller 0, bank LSB 2 from controller 32 and program 5 give (1 << 14) +
      // (2 << 7) + 5 = 16645.
      byte[] melody = ((Track)song.cache.get((1 << 14) + (2 << 7) + 5, 0)).keys;
      assertEquals(1, melody[60]);
      assertEquals(1, melody[64]);
      assertEquals(0, melody[67]);
      assertEquals(1, ((Track)song.cache.get(128, 0)).keys[36]);
      // Channel 1 sets program 10 with no bank controllers of its own, so it is looked up as 10.
      assertEquals(1, ((Track)song.cache.get(10, 0)).keys[72]);
      int programs = 0;
      // first and next walk every program entry in the cache; three programs were played.
      for(ListNode node = song.cache.first(0); node != null; node = song.cache.next(0)) {
         ++programs;
      }

      assertEquals(3, programs);
      song.reset();
      assertNull(song.cache);
   }
}
