// A labelled slot of a song, set by a SoundData command.
final class Note {
   String label;
   byte pan;
   int velocity;
}
