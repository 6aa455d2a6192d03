/**
 * ImageSource backed by a native object. Each override forwards its arguments to one private
 * native method, together with the handle in nativeid. The no-argument constructor creates the
 * native side through la. copy builds a fresh native object and fills it from this one through
 * assign. finalize hands the object to NativeCleaner when the handle is nonzero.
 */
final class NativeSurface extends ImageSource implements Instrument {

	/**
	 * Handle passed first to every native call; a value of 0 makes finalize skip the release.
	 */
	long nativeid;

	private final native void la();

	private final native void l(long id, long other);

	private final native void b(long id, int x, int y, int width, int[] pixels);
	private final native void XA(long id, int x, int y, int width, int[] pixels);
	private final native void va(long id, int x, int y, int width, int[] pixels);
	private final native void w(long id, int[] pixels);
	private final native void za(long id, int color);
	private final native void NA(long id, int depth);
	private final native void J(long id, int layer);
	private final native void VA(long id, int color);

	private final native void m(long id, int mul);
	private final native void t(long id, int mul);
	private final native void FA(long id, int x, int y, int z);
	private final native void AA(long id, boolean transparent);
	private final native void a(long id, int x, int y, int value);

	private final native void P(long id, int x0, int y0, int x1, int y1, int width, int height);
	private final native void u(long id);

	@Override final void copyPixels(int x, int y, int width, int[] pixels) {
		b(nativeid, x, y, width, pixels);
	}

	@Override final void writePixels(int x, int y, int width, int[] pixels) {
		XA(nativeid, x, y, width, pixels);
	}

	@Override final void updateRegion(int x, int y, int width, int[] pixels) {
		va(nativeid, x, y, width, pixels);
	}

	@Override final void setData(int[] pixels) {
		w(nativeid, pixels);
	}

	@Override final void setFilter(int mul) {
		m(nativeid, mul);
	}

	@Override final void setColor(int color) {
		za(nativeid, color);
	}

	@Override final void setDepth(int depth) {
		NA(nativeid, depth);
	}

	@Override final void setLayer(int layer) {
		J(nativeid, layer);
	}

	@Override final void setTint(int color) {
		VA(nativeid, color);
	}

	@Override final void setScale(int mul) {
		t(nativeid, mul);
	}

	@Override final void setOffset(int x, int y, int z) {
		FA(nativeid, x, y, z);
	}

	@Override final void fill(int x, int y, int value) {
		a(nativeid, x, y, value);
	}

	@Override final void blit(int x0, int y0, int x1, int y1, int width, int height) {
		P(nativeid, x0, y0, x1, y1, width, height);
	}

	/**
	 * Constructs first so the new object has its own native state, then copies this surface's
	 * state into it through l.
	 */
	@Override final ImageSource copy() {
		NativeSurface image = new NativeSurface();
		image.assign(this);
		return image;
	}

	@Override final void assign(ImageSource that) {
		// Throws ClassCastException if the argument is any other ImageSource subtype.
		l(nativeid, ((NativeSurface) that).nativeid);
	}

	@Override final void clear() {
		u(nativeid);
	}

	/**
	 * Public interface hook that forwards the flag to AA.
	 */
	@Override public final void w(final boolean transparent) {
		AA(nativeid, transparent);
	}

	NativeSurface() {
		la();
	}

	@Override protected final void finalize() {
		if (nativeid != 0) {
			NativeCleaner.release(this, (byte) 122);
		}
	}
}
