// Entities sorted by depth: one list a layer, then (from BucketLayout.spanBase) one a pair of neighbouring layers,
// and last the entities that span more (or must be drawn last). The lists hold them by their ListNode links.
final class RenderBuckets {
   static LinkedList[] buckets = new LinkedList[2 * BucketLayout.spanBase];

   static {
      // Every list is made up front, so no bucket is ever null.
      for(int i = 0; i < buckets.length; ++i) {
         buckets[i] = new LinkedList();
      }
   }
}
