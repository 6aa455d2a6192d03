/**
 * Keeps a native handle and, on finalization, passes itself to NativeCleaner if that handle is
 * nonzero.
 */
final class NativeTarget extends NativeResource implements Instrument {
   long nativeid;

   public final native void w(boolean enabled);

   NativeTarget(NativeRenderer2 device) {}

   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, (byte)122);
      }
   }
}
