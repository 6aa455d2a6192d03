// The keys that one program plays in a song: keys[key] is 1 for each key that sounds.
final class Track extends ListNode {
   byte[] keys;

   /**
    * keys is stored as given, not copied, so it stays shared with the caller.
    */
   Track(byte[] keys) {
      this.keys = keys;
   }
}
