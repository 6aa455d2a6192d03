// The global forces by group key: a keyed multimap of scene locs, held by their LinkedEntry links.
final class ForceRegistry {
   static ForceRegistry nodes = new ForceRegistry();
   /**
    * There are sixteen buckets, and a key's bucket is its low four bits, so keys 3 and 19 share
    * one.
    */
   private final NodeQueue[] buckets = new NodeQueue[16];
   private NodeQueue bucket;
   private long key;

   ForceRegistry() {
      for(int i = 0; i < this.buckets.length; ++i) {
         this.buckets[i] = new NodeQueue();
      }
   }

   /**
    * register sets the loc's key before filing it, so first and next can tell apart the locs that
    * share a bucket.
    */
   final void register(SceneLoc loc, int key, boolean guard) {
      loc.key = key;
      this.buckets[key & this.buckets.length - 1].add(0, loc);
   }

   /**
    * first stores the key and the bucket for next to carry on from, so only one search runs at a
    * time.
    */
   final SceneLoc first(int key, byte guard) {
      this.key = key;
      this.bucket = this.buckets[key & this.buckets.length - 1];
      SceneLoc loc = (SceneLoc)this.bucket.first(0);
      return loc == null || loc.key == this.key ? loc : this.next(0);
   }

   /**
    * next skips the locs of other keys that share the bucket and returns null when the bucket runs
    * out.
    */
   final SceneLoc next(int guard) {
      SceneLoc loc;
      do {
         loc = (SceneLoc)this.bucket.next(false);
      } while(loc != null && loc.key != this.key);

      return loc;
   }
}
