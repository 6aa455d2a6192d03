// A render layer kept in the native library.
final class NativeLayer extends RenderLayer implements Instrument {
   /**
    * finalize queues a native release only while this handle is non-zero.
    */
   long nativeid;

   private native void init(NativeRenderer2 renderer, NativeModel2 context, LayerSource source, int x, int y, int width, int height);

   final native void setFlags(boolean value, boolean edit);

   final native void setLevel(boolean isBuild, int level);

   final native boolean isVisible(int index);

   final native void flush(byte dispose);

   final native void drawTile(byte mode, int x, int y);

   final native void drawModel(DrawContext context, int x, int y);

   public final native void w(boolean flag);

   NativeLayer(NativeRenderer2 renderer, NativeModel2 context, LayerSource source, int x, int y, int width, int height) {
      this.init(renderer, context, source, x, y, width, height);
   }

   protected final void finalize() {
      if(this.nativeid != 0L) {
         // The finalizer only queues the layer; NativeCleaner.run later calls w(false) on it
         // outside the finalizer thread, once the queue is drained.
         NativeCleaner.release(this, (byte)122);
      }
   }
}
