/**
 * Forwards drawing requests to native code, passing the handle of the NativeRenderer2 it was built
 * from and the native ids of a source NativeRaster and a target NativeResource2. renderPrimary
 * calls the native X and renderSecondary the native Z with the same arguments. The renderer handle
 * is captured once at construction, but the source and target ids are read on every call, so
 * reassigning those fields redirects later calls.
 */
final class NativeDispatcher implements NativeRenderer3 {
    NativeResource2 target;

    private final native void X(long rendererId, long sourceId, long targetId, int x, int y, int w, int h, int targetX, int targetY, boolean flip, boolean rebase);

    private final native void Z(long rendererId, long sourceId, long targetId,int x, int y, int w, int h, int targetX, int targetY, boolean flip, boolean rebase);

    public final void renderSecondary(int x, int y, int w, int h, int targetX, int targetY, boolean flip, boolean rebase) {
        Z(this.nativeHandle, this.source.nativeid, this.target.nativeid, x, y, w, h, targetX, targetY, flip, rebase);
    }

    private long nativeHandle = 0L;
    NativeRaster source;

    public final void renderPrimary(int x, int y, int w, int h, int targetX, int targetY, boolean flip, boolean rebase) {
        X(this.nativeHandle, this.source.nativeid, this.target.nativeid, x, y, w, h, targetX, targetY, flip, rebase);
    }

    NativeDispatcher(NativeRenderer2 renderer, NativeRaster source, NativeResource2 target) {
        this.nativeHandle = renderer.nativeid;
        this.source = source;
        this.target = target;
    }
}
