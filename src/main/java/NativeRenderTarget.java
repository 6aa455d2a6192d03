// A model in the native library; the renderer's workers draw and copy it.
final class NativeRenderTarget extends AudioConfig implements Instrument {
   long nativeid;
   int sharedState;
   int sharedFlags;
   /**
    * The device is set before init and never changed; render and copy hand their work to its
    * current worker.
    */
   private final NativeRenderer2 device;

   private native void init();

   // The vertices and the face colours of a mesh.
   native void load(int[] xs, int[] ys, int[] zs, int vertexCount, short[] colors, int faceCount);

   // Makes back (and front) a copy of this model.
   final native void ZA(NativeRenderTarget back, NativeRenderTarget front, int flags, boolean pooled, boolean copy);

   // 0 to 4: the least x, the greatest x, the least y, the greatest y, the least z.
   private native int bound(long id, int which);

   private native void rc(long id, short from, short to);

   public final native void w(boolean flag);

   NativeRenderTarget(NativeRenderer2 device) {
      this.device = device;
      this.init();
   }

   final int getMinX() {
      return this.bound(this.nativeid, 0);
   }

   final int getMaxX() {
      return this.bound(this.nativeid, 1);
   }

   final int getMinY() {
      return this.bound(this.nativeid, 2);
   }

   final int getMaxY() {
      return this.bound(this.nativeid, 3);
   }

   final int getMinZ() {
      return this.bound(this.nativeid, 4);
   }

   final void render(ImageSource matrix, int[] commands, int first, int second) {
      this.device.getCurrentWorker().drawBatch(this, matrix, commands, first, second);
   }

   final void recolor(short from, short to) {
      this.rc(this.nativeid, from, to);
   }

   final AudioConfig copy(byte slot, int flags, boolean copy) {
      return this.device.getCurrentWorker().acquireBuffer(this, slot, flags, copy);
   }

   protected final void finalize() {
      // A zero nativeid queues nothing. Otherwise freeing waits for NativeCleaner.run rather than
      // happening in the finalizer.
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, (byte)122);
      }
   }
}
