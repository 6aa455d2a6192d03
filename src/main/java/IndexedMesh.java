// The ground of one level in the native library: heights and shades per tile corner.
final class IndexedMesh extends ElevationLayer implements Instrument {
   /**
    * finalize queues a native release only while this handle is non-zero.
    */
   long nativeid;
   /**
    * getHeight reads this array, indexed [x][z], without calling into the native peer.
    */
   private final int[][] heights;

   private native void init(NativeRenderer2 renderer, NativeModel2 context, int width, int height, int[][] heights, int[][] shades, int tileSize, int offsetX, int offsetY);

   public final native void w(boolean flag);

   IndexedMesh(NativeRenderer2 renderer, NativeModel2 context, int width, int height, int[][] heights, int[][] shades, int tileSize, int offsetX, int offsetY) {
      this.heights = heights;
      this.init(renderer, context, width, height, heights, shades, tileSize, offsetX, offsetY);
   }

   final int getHeight(int guard, int z, int x) {
      return this.heights[x][z];
   }

   protected final void finalize() {
      if(this.nativeid != 0L) {
         // finalize does not free the peer itself: it queues it, and NativeCleaner.run later calls
         // w(false) on the renderer's thread.
         NativeCleaner.release(this, (byte)122);
      }
   }
}
