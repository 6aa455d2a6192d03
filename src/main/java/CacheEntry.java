// An entry of the Registry: the bytes of one file of its group.
final class CacheEntry {
   final byte[] data;

   CacheEntry(byte[] data) {
      // data is null when the file could not be read.
      this.data = data;
   }
}
