final class NativeModel2 extends ModelBase implements Instrument {

    public native final void w(boolean enabled);

    final native void r();

    private final native void aa(NativeRenderer2 nativeRenderer, int directTexture);

    // Releases the native peer when the object is collected
    protected final void finalize() {
        // Check if the nativeid is not equal to 0, which means the native ID is valid
        if (this.nativeid != 0L) {
            // Clean up the native resources associated with the object
            NativeCleaner.release(this, (byte) 122);
        }
    }

    long nativeid;

    final native void ga();

    NativeModel2(NativeRenderer2 nativeRenderer, int directTexture) {
        aa(nativeRenderer, directTexture);
    }

}
