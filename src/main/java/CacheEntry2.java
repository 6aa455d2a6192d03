abstract class CacheEntry2 extends ListNode {
   int size;

   CacheEntry2(int size) {
      this.size = size;
   }

   abstract Object getValue(byte guard);

   // True for an entry that holds its value softly.
   abstract boolean isSoft(int guard);

   // The RenderBuckets layer of a depth: one a tile deep.
   static final int layerOf(int depth) {
      int layer = depth >> SceneConfig.tileShift;
      // Negative depths go to layer 0. Depths past the last layer go to spanBase - 1.
      return layer < 0 ? 0 : layer < BucketLayout.spanBase ? layer : BucketLayout.spanBase - 1;
   }
}
