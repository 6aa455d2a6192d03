final class PoolSize {
   /**
    * Log2 of ScenePool's ring size: 4 gives 16 scene slots.
    */
   static int bits = 4;
}
