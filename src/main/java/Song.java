/**
 * A song as an array of Note slots, null until it is filled.
 */
final class Song {
   Note[] notes;
}
