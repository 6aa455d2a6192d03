/**
 * Native bitmap model.
 */
final class NativeBitmap extends Batch implements Instrument {

	/**
	 * Native setup, run once from the constructor with every constructor argument.
	 */
	private final native void ma(NativeRenderer2 renderer, NativeModel2 model, int width, int height, int[] first, int[] second);

	protected final void finalize() {
		// A zero nativeid means there is no native handle, so nothing is passed to NativeCleaner.
		if(this.nativeid != 0L) {
			NativeCleaner.release(this, (byte)122);
		}

	}

	/**
	 * Native handle, read by finalize.
	 */
	long nativeid;

	public final native void w(boolean flag);

	NativeBitmap(NativeRenderer2 renderer, NativeModel2 model, int width, int height, int[] first, int[] second) {
		this.ma(renderer, model, width, height, first, second);
	}
}
