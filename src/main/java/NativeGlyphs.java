/**
 * Native glyph renderer.
 */
final class NativeGlyphs extends BaseRenderer2 implements Instrument {

	/**
	 * Takes the parallel per-sprite arrays built by the constructor, where index i in each array
	 * describes sprites[i].
	 */
	private final native void S(NativeRenderer2 renderer, NativeModel2 model, byte[][] pixels, int[] palette, int[] widths, int[] heights, int[] offsetsX, int[] offsetsY);

	private final native void PA(char character, int x, int y, int color, boolean shadow, Batch batch, int offsetX, int offsetY);

	/** Draws a character through the native renderer. */
	final void drawChar(char character, int x, int y, int color, boolean shadow, Batch batch, int offsetX, int offsetY) {
		this.PA(character, x, y, color, shadow, batch, offsetX, offsetY);
	}

	protected final void finalize() {
		// Only a nonzero handle is handed to NativeCleaner.
		if(this.nativeid != 0L) {
			NativeCleaner.release(this, (byte)122);
		}

	}

	final native void fa(char character, int x, int y, int color, boolean shadow);

	long nativeid;

	public final native void w(boolean flag);

	/**
	 * The canvases argument is not read here; font goes to the superclass.
	 */
	NativeGlyphs(NativeRenderer2 renderer, NativeModel2 model, FontData font, IndexedSprite[] sprites, Canvas2[] canvases) {
		super(renderer, font);
		// Each array holds one slot per sprite, and pixels stores references to the sprites' own
		// pixel arrays.
		byte[][] pixels = new byte[sprites.length][];
		int[] widths = new int[sprites.length];
		int[] heights = new int[sprites.length];
		int[] offsetsX = new int[sprites.length];
		int[] offsetsY = new int[sprites.length];

		int i;
		for(i = 0; i < sprites.length; ++i) {
			pixels[i] = sprites[i].pixels;
			widths[i] = sprites[i].width;
			heights[i] = sprites[i].height;
			offsetsX[i] = sprites[i].offsetX;
			offsetsY[i] = sprites[i].offsetY;
		}

		// Only the first sprite's palette is passed, so every sprite is drawn with it; an empty
		// sprites array throws ArrayIndexOutOfBoundsException here.
		this.S(renderer, model, pixels, sprites[0].palette, widths, heights, offsetsX, offsetsY);
	}
}
