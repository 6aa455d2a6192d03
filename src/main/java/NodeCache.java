// A hash table of list nodes, keyed by a long, one ring a bucket.
final class NodeCache {
   /**
    * The index masks the key with length - 1, so with 64 buckets key 70 lands in bucket 70 & 63 =
    * 6.
    */
   private final ListNode[] buckets;
   private int bucketCursor;
   private ListNode cursor;

   NodeCache(int size) {
      this.buckets = new ListNode[size];
      for(int i = 0; i < size; ++i) {
         ListNode sentinel = this.buckets[i] = new ListNode();
         sentinel.next = sentinel;
         sentinel.prev = sentinel;
      }
   }

   /**
    * Duplicate keys may coexist, and get returns the one put earliest, because put appends at the
    * tail of the ring.
    */
   final ListNode get(long key, int guard) {
      ListNode sentinel = this.buckets[(int)(key & (this.buckets.length - 1))];
      for(ListNode node = sentinel.next; node != sentinel; node = node.next) {
         if(node.key == key) {
            return node;
         }
      }

      return null;
   }

   final void put(int guard, long key, ListNode node) {
      // The node leaves any ring it was in before it is linked here, and then its key is set.
      ListOps.insertBefore(true, node, this.buckets[(int)(key & (this.buckets.length - 1))]);
      node.key = key;
   }

   /**
    * first and next share one cursor that runs over the buckets in order, so only one walk runs at
    * a time.
    */
   final ListNode first(int guard) {
      this.bucketCursor = 0;
      this.cursor = this.buckets[0].next;
      return this.next(guard);
   }

   final ListNode next(int guard) {
      while(true) {
         ListNode sentinel = this.buckets[this.bucketCursor];
         if(this.cursor != sentinel) {
            ListNode node = this.cursor;
            // The cursor moves on before the node is returned, so the caller may unlink that node.
            this.cursor = node.next;
            return node;
         }

         if(++this.bucketCursor >= this.buckets.length) {
            // The bucket index stays on the last bucket, so any further call to next keeps
            // returning null.
            this.bucketCursor = this.buckets.length - 1;
            return null;
         }

         this.cursor = this.buckets[this.bucketCursor].next;
      }
   }

   final void clear(boolean guard) {
      for(int i = 0; i < this.buckets.length; ++i) {
         ListNode sentinel = this.buckets[i];
         while(sentinel.next != sentinel) {
            sentinel.next.unlink(127);
         }
      }
   }
}
