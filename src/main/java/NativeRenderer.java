/**
 * Wraps a native object identified by nativeid and forwards drawing and state calls to private
 * native methods. Each call passes that handle and the nativeid of each argument, after casting
 * the argument to its native-backed class, so a wrong argument type fails with ClassCastException
 * before native code runs. The constructor fills seven pooled pairs of render targets, which
 * acquireBuffer hands out by slot number. attachToThread records the calling thread in
 * renderThread and release clears it, each followed by a native call on the handle. finalize
 * passes the object to NativeCleaner while the handle is nonzero.
 */
final class NativeRenderer implements Instrument {
   private NativeRenderer2 device;
   long nativeid;
   Runnable renderThread;
   /**
    * Slot n uses index n - 1, and the front and back arrays pair up by index.
    */
   private NativeRenderTarget[] frontBuffers = new NativeRenderTarget[7];
   private NativeRenderTarget[] backBuffers = new NativeRenderTarget[7];
   private final native void Z(long handle, long layerHandle, int x, int y, int z);

   final void applyBlendState(ElevationLayer layer, int x, int y, int z) {
      // The layer must be an IndexedMesh, and its own handle is what reaches native code.
      this.Z(this.nativeid, ((IndexedMesh)layer).nativeid, x, y, z);
   }

   private final native boolean n(long handle, long targetHandle, int x, int y, long surfaceHandle, boolean flag, int mode);

   final boolean blitRegion(AudioConfig target, int x, int y, ImageSource surface, boolean flag,
         int mode) {
      // Returns the boolean from the native call; target must be a NativeRenderTarget and surface
      // a NativeSurface.
      return this.n(this.nativeid, ((NativeRenderTarget)target).nativeid, x, y, ((NativeSurface)surface).nativeid,
            flag, mode);
   }

   private final native boolean R(long handle, long targetHandle, int x, int y, long surfaceHandle, boolean flag);

   final boolean tryBlit(AudioConfig target, int x, int y, ImageSource surface, boolean flag) {
      // Takes the same handles as blitRegion but no mode argument, and forwards to R instead of n.
      return this.R(this.nativeid, ((NativeRenderTarget)target).nativeid, x, y, ((NativeSurface)surface).nativeid,
            flag);
   }

   private final native void M(long handle);

   private final void flush() {
      this.M(this.nativeid);
   }

   private final native void HA(long handle, NativeRenderer2 device, int width, int height);

   private final native void E(long handle, boolean enabled);

   private final native void W(long handle);

   private final native void ta(long handle, long layerHandle, int first, int second, int third, int fourth, int fifth, int sixth,
         int seventh, boolean[][] mask);

   final void applyFullState(ElevationLayer layer, int first, int second, int third, int fourth, int fifth, int sixth, int seventh,
         boolean[][] mask) {
      this.ta(this.nativeid, ((IndexedMesh)layer).nativeid, first, second, third, fourth, fifth, sixth, seventh, mask);
   }

   private void reset() {
      this.W(this.nativeid);
   }

   final void release() {
      // renderThread is cleared before the native call, so it is already null while that call
      // runs.
      this.renderThread = null;
      this.reset();
   }

   final void applyRasterState(ElevationLayer layer, int x, int y) {
      this.H(this.nativeid, ((IndexedMesh)layer).nativeid, x, y);
   }

   private final native void H(long handle, long layerHandle, int x, int y);

   private final native void UA(long handle, long targetHandle, long surfaceHandle, int[] commands, int count);

   final void drawCommands(AudioConfig target, ImageSource surface, int[] commands, int count) {
      // count is passed along with the array as given; nothing here checks it against
      // commands.length.
      this.UA(this.nativeid, ((NativeRenderTarget)target).nativeid,
            ((NativeSurface)surface).nativeid, commands, count);
   }

   private final native void f(long handle, long targetHandle, long surfaceHandle, int[] commands, int first, int second);

   final void drawBatch(AudioConfig target, ImageSource surface, int[] commands, int first, int second) {
      this.f(this.nativeid, ((NativeRenderTarget)target).nativeid, ((NativeSurface)surface).nativeid, commands, first,
            second);
   }

   final void attachToThread() {
      // Records the current thread first, then makes the native call through flush.
      this.renderThread = Thread.currentThread();
      this.flush();
   }

   private final native void na(long handle, BaseRenderer3 renderer, int first, int second, int third,
         int fourth, int fifth, int sixth, int seventh);

   final void drawVertices(BaseRenderer3 renderer, int first, int second, int third, int fourth, int fifth,
         int sixth, int seventh) {
      this.na(this.nativeid, renderer, first, second, third, fourth, fifth, sixth, seventh);
   }

   private final native void O(long handle, BaseRenderer3 renderer, int[] xs, int[] ys, int[] zs,
         short[] indices, int count);

   final void drawIndexed(BaseRenderer3 renderer, int[] xs, int[] ys, int[] zs, short[] indices, int count) {
      this.O(this.nativeid, renderer, xs, ys, zs, indices, count);
   }

   private final native void e(long handle, long targetHandle, int[] pixels, long surfaceHandle);

   final void copyPixels(AudioConfig target, int[] pixels, ImageSource surface) {
      this.e(this.nativeid, ((NativeRenderTarget)target).nativeid, pixels, ((NativeSurface)surface).nativeid);
   }

   private final native void r(long handle, long sourceHandle, long destinationHandle, int first, int second, int third, boolean flag);

   final void copyBuffer(AudioConfig source, AudioConfig destination, int first, int second, int third, boolean flag) {
      // Both source and destination must be NativeRenderTarget instances; their handles are passed
      // in that order.
      this.r(this.nativeid, ((NativeRenderTarget)source).nativeid, ((NativeRenderTarget)destination).nativeid, first,
            second, third, flag);
   }

   NativeRenderer(NativeRenderer2 device, int width, int height) {
      this.device = device;

      // Creates the fourteen pooled targets on the given device before the native call. nativeid
      // is still 0 at that point, because nothing in the constructor assigns it.
      for(int slot = 0; slot < 7; ++slot) {
         this.backBuffers[slot] = new NativeRenderTarget(this.device);
         this.frontBuffers[slot] = new NativeRenderTarget(this.device);
      }

      this.HA(this.nativeid, device, width, height);
   }

   protected final void finalize() {
      // A zero handle means there is nothing to hand over, so the cleaner is skipped.
      if (this.nativeid != 0L) {
         NativeCleaner.release(this, (byte)122);
      }
   }

   public final void w(boolean enabled) {
      this.E(this.nativeid, enabled);
   }

   final AudioConfig acquireBuffer(NativeRenderTarget source, byte slot, int flags, boolean copy) {
      boolean pooled = false;
      NativeRenderTarget front;
      NativeRenderTarget back;
      // Example: slot 3 uses the pair at index 2. Slot 0, a negative slot or slot 8 gets a new
      // target that serves as both front and back and is not pooled.
      if (slot > 0 && slot <= 7) {
         front = this.frontBuffers[slot - 1];
         back = this.backBuffers[slot - 1];
         pooled = true;
      } else {
         front = new NativeRenderTarget(this.device);
         back = front;
      }

      // The pooled flag tells ZA whether the pair came from the pool.
      source.ZA(back, front, flags, pooled, copy);
      // The two shared fields are copied after ZA, so the returned target carries the source's
      // values. Repeated calls with the same slot return the same pooled instance.
      back.sharedState = source.sharedState;
      back.sharedFlags = source.sharedFlags;
      return back;
   }
}
