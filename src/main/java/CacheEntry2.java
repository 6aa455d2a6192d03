abstract class CacheEntry2 extends ListNode {
   int size;

   CacheEntry2(int size) {
      this.size = size;
   }

   abstract Object getValue(byte guard);

   // True for an entry that holds its value softly.
   abstract boolean matchesKey(int guard);
}
