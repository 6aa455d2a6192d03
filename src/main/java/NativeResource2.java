final class NativeResource2 implements Marker, Instrument {

    private final native void r(int w, int h);

    // Releases the native peer when the object is collected
    protected final void finalize() {
        if (this.nativeid != 0L)
            NativeCleaner.release(this, (byte) 122);
    }

    private final native void va(long nativeId, boolean enabled);

    public final void w(boolean enabled) {
        va(this.nativeid, enabled);
    }

    // Handle of the native peer
    long nativeid = 0L;

    NativeResource2(int w, int h) {
        r(w, h);
    }

}
