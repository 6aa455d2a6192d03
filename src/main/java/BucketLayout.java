// The number of RenderBuckets depth layers; the buckets of neighbouring pairs come after them.
final class BucketLayout {
   /**
    * layerOf clamps depths into layers 0..spanBase - 1.
    */
   static int spanBase = 32;
}
