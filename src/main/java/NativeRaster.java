final class NativeRaster extends Canvas2 implements Instrument {

	long nativeid;

	private final native void ua(NativeRenderer2 renderer, int[] pixels, int width,
						int height, int x, int y, boolean blend);

	private final native void ma(NativeRenderer2 renderer, int[] pixels,
						byte[] subX, byte[] subY, int tileWidth, int tileHeight, int tileSize, int tileOffset);

	private final native void h(NativeRenderer2 renderer, int x, int y,
						int width, int height, boolean blend);

	private final native void EA(NativeRenderer2 renderer, int width, int height);

	private final native int wa(long id);
	private final native int JA(long id);
	private final native int I(long id);

	private final native void CA(long id, int[] pixels);
	private final native void YA(long id, int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight);
	private final native void R(long id, boolean visible);

	private final native void P(long id, int dstX, int dstY, int srcX,
						int srcY, int width, int height, int alpha);

	private final native void UA(long id, float srcXPt, float srcYPt, float dstXPt,
						float dstYPt, float dstWPt, float dstHPt, int depth, long pixels,
						int sceneWidth, int sceneHeight);

	private final native void b(long id, float srcXPt, float srcYPt,
						float dstXPt, float dstYPt, float dstWPt, float dstHPt, int width,
						int height, int sceneWidth, int sceneHeight);

	private final native void V(long id, int x, int y, long pixels, int pixelsWidth, int pixelsHeight);
	private final native void A(long id, int x, int y, int width, int height);
	private final native void RA(long id, int x0, int y0, int x1, int y1,
						int x2, int y2, int x3, int y3);

	private final native void W(long id, int x, int y, int width, int height, int color);
	private final native void N(long id, int x, int y, int length);
	private final native int M(long id);

	@Override final int getSize() {
		return wa(nativeid);
	}

	@Override final int getWidth() {
		return JA(nativeid);
	}

	@Override final int getWidthFull() {
		return I(nativeid);
	}

	@Override final void setBuffer(int[] pixels) {
		CA(nativeid, pixels);
	}

	@Override final void setClip(int clipX, int clipY, int clipWidth, int clipHeight, int sceneWidth, int sceneHeight) {
		YA(nativeid, clipX, clipY, clipWidth, clipHeight, sceneWidth, sceneHeight);
	}

	@Override public final void w(boolean visible) {
		R(nativeid, visible);
	}

	@Override final void drawSprite(int dstX, int dstY, int srcX, int srcY, int width, int height,
					int alpha) {
		P(nativeid, dstX, dstY, srcX, srcY, width, height, alpha);
	}

	@Override final void drawMesh(float srcXPt, float srcYPt, float dstXPt, float dstYPt,
					float dstWPt, float dstHPt, int depth, Batch pixels,
					int sceneWidth, int sceneHeight) {
		UA(nativeid, srcXPt, srcYPt, dstXPt, dstYPt, dstWPt, dstHPt, depth,
			((NativeBitmap) pixels).nativeid, sceneWidth, sceneHeight);
	}

	@Override final void drawTransformed(float srcXPt, float srcYPt, float dstXPt, float dstYPt,
					float dstWPt, float dstHPt, int width, int height,
					int sceneWidth, int sceneHeight) {
		b(nativeid, srcXPt, srcYPt, dstXPt, dstYPt, dstWPt, dstHPt,
						width, height, sceneWidth, sceneHeight);
	}

	@Override final void drawImage(int x, int y, Batch pixels, int pixelsWidth, int pixelsHeight) {
		V(nativeid, x, y, ((NativeBitmap) pixels).nativeid, pixelsWidth, pixelsHeight);
	}

	@Override final void drawRect(int x, int y, int width, int height) {
		A(nativeid, x, y, width, height);
	}

	@Override final void drawPolygon(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		RA(nativeid, x0, y0, x1, y1, x2, y2, x3, y3);
	}

	@Override final void fillRect(int x, int y, int width, int height, int color) {
		W(nativeid, x, y, width, height, color);
	}

	@Override final void fillLine(int x, int y, int length) {
		N(nativeid, x, y, length);
	}

	@Override final int getDepthValue() {
		return M(nativeid);
	}

	NativeRaster(NativeRenderer2 renderer, int[] pixels, int width, int height, int x, int y, boolean blend) {
		ua(renderer, pixels, width, height, x, y, blend);
	}

	NativeRaster(NativeRenderer2 renderer, int[] pixels, byte[] subX, byte[] subY, int tileWidth,
		int tileHeight, int tileSize, int tileOffset) {
		ma(renderer, pixels, subX, subY, tileWidth, tileHeight, tileSize, tileOffset);
	}

	NativeRaster(NativeRenderer2 renderer, int x, int y, int width, int height, boolean blend) {
		h(renderer, x, y, width, height, blend);
	}

	NativeRaster(NativeRenderer2 renderer, int width, int height) {
		EA(renderer, width, height);
	}

	@Override protected final void finalize() {
		if (nativeid != 0) {
			NativeCleaner.release(this, (byte) 122);
		}
	}
}
