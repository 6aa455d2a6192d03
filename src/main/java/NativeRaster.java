/**
 * Canvas2 backed by a native object. Every getter and drawing call forwards directly to a private
 * native method, with the handle held in nativeid as its first argument. Each constructor hands
 * its source data to a different native setup method. The Batch arguments of drawMesh and
 * drawImage must be NativeBitmap instances, and their own handles are what gets passed on.
 * finalize hands the object to NativeCleaner only when the handle is nonzero.
 */
final class NativeRaster extends Canvas2 implements Instrument {

	/**
	 * Handle for the native object; the Java code here never assigns it, and 0 means finalize has
	 * nothing to release.
	 */
	long nativeid;

	/**
	 * Native setup routines, one per constructor; each receives the renderer and the source data
	 * rather than a handle.
	 */
	private final native void ua(NativeRenderer2 renderer, int[] pixels, int offset,
						int stride, int width, int height, boolean blend);

	private final native void ma(NativeRenderer2 renderer, int[] palette,
						byte[] pixels, byte[] alpha, int offset, int stride, int width, int height);

	private final native void h(NativeRenderer2 renderer, int x, int y,
						int width, int height, boolean blend);

	private final native void EA(NativeRenderer2 renderer, int width, int height);

	/**
	 * Getters for width, height and full width, each read through the handle; M further down
	 * returns the full height.
	 */
	private final native int wa(long id);
	private final native int JA(long id);
	private final native int I(long id);

	private final native void CA(long id, int[] pixels);
	private final native void YA(long id, int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight);
	private final native void R(long id, boolean visible);

	private final native void P(long id, int x, int y, int width,
						int height, int op, int color, int mode);

	private final native void UA(long id, float srcXPt, float srcYPt, float dstXPt,
						float dstYPt, float dstWPt, float dstHPt, int depth, long pixels,
						int sceneWidth, int sceneHeight);

	private final native void b(long id, float srcXPt, float srcYPt,
						float dstXPt, float dstYPt, float dstWPt, float dstHPt, int op,
						int color, int mode, int extra);

	private final native void V(long id, int x, int y, long pixels, int pixelsWidth, int pixelsHeight);
	private final native void A(long id, int offsetX, int offsetY, int paddingRight, int paddingBottom);
	private final native void RA(long id, int x, int y, int width, int height,
						int op, int color, int mode, int extra);

	private final native void W(long id, int x, int y, int op, int color, int mode);
	private final native void N(long id, int x, int y, int mode);
	private final native int M(long id);

	@Override final int getWidth() {
		return wa(nativeid);
	}

	@Override final int getHeight() {
		return JA(nativeid);
	}

	@Override final int getFullWidth() {
		return I(nativeid);
	}

	@Override final void setBuffer(int[] pixels) {
		CA(nativeid, pixels);
	}

	@Override final void setClip(int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight) {
		YA(nativeid, clipX, clipY, clipWidth, clipHeight, sceneWidth, sceneHeight);
	}

	/**
	 * Forwards the visibility flag unchanged to R.
	 */
	@Override public final void w(boolean visible) {
		R(nativeid, visible);
	}

	@Override final void drawSprite(int x, int y, int width, int height, int op, int color,
					int mode) {
		P(nativeid, x, y, width, height, op, color, mode);
	}

	/**
	 * Canvas2's rotated-mesh helpers pass the source batch and its x and y in here as pixels,
	 * sceneWidth and sceneHeight.
	 */
	@Override final void drawMesh(float srcXPt, float srcYPt, float dstXPt, float dstYPt,
					float dstWPt, float dstHPt, int depth, Batch pixels,
					int sceneWidth, int sceneHeight) {
		// A Batch that is not a NativeBitmap throws ClassCastException before any native call is
		// made.
		UA(nativeid, srcXPt, srcYPt, dstXPt, dstYPt, dstWPt, dstHPt, depth,
			((NativeBitmap) pixels).nativeid, sceneWidth, sceneHeight);
	}

	@Override final void drawTransformed(float srcXPt, float srcYPt, float dstXPt, float dstYPt,
					float dstWPt, float dstHPt, int op, int color,
					int mode, int extra) {
		b(nativeid, srcXPt, srcYPt, dstXPt, dstYPt, dstWPt, dstHPt,
						op, color, mode, extra);
	}

	/**
	 * Same NativeBitmap cast as drawMesh; the last two arguments reach V unchanged.
	 */
	@Override final void drawImage(int x, int y, Batch pixels, int pixelsWidth, int pixelsHeight) {
		V(nativeid, x, y, ((NativeBitmap) pixels).nativeid, pixelsWidth, pixelsHeight);
	}

	@Override final void setPadding(int offsetX, int offsetY, int paddingRight, int paddingBottom) {
		A(nativeid, offsetX, offsetY, paddingRight, paddingBottom);
	}

	@Override final void drawPolygon(int x, int y, int width, int height, int op, int color, int mode, int extra) {
		RA(nativeid, x, y, width, height, op, color, mode, extra);
	}

	@Override final void fillRect(int x, int y, int op, int color, int mode) {
		W(nativeid, x, y, op, color, mode);
	}

	@Override final void fillLine(int x, int y, int mode) {
		N(nativeid, x, y, mode);
	}

	@Override final int getFullHeight() {
		return M(nativeid);
	}

	/**
	 * Builds from an int array read starting at offset, using the given stride, width and height.
	 */
	NativeRaster(NativeRenderer2 renderer, int[] pixels, int offset, int stride, int width, int height, boolean blend) {
		ua(renderer, pixels, offset, stride, width, height, blend);
	}

	/**
	 * Builds from a palette int array plus byte pixel and alpha arrays, with the same offset,
	 * stride, width and height layout.
	 */
	NativeRaster(NativeRenderer2 renderer, int[] palette, byte[] pixels, byte[] alpha, int offset,
		int stride, int width, int height) {
		ma(renderer, palette, pixels, alpha, offset, stride, width, height);
	}

	/**
	 * Builds from an x, y, width, height region, passed along with the renderer.
	 */
	NativeRaster(NativeRenderer2 renderer, int x, int y, int width, int height, boolean blend) {
		h(renderer, x, y, width, height, blend);
	}

	/**
	 * Builds a raster of the given size with no source data.
	 */
	NativeRaster(NativeRenderer2 renderer, int width, int height) {
		EA(renderer, width, height);
	}

	/**
	 * Release goes through NativeCleaner with a fixed tag byte and is skipped when no handle was
	 * ever set.
	 */
	@Override protected final void finalize() {
		if (nativeid != 0) {
			NativeCleaner.release(this, (byte) 122);
		}
	}
}
