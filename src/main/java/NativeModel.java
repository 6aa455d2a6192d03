/**
 * Wraps a native drawing object whose handle lives in nativeid. The constructor flattens the
 * sprites into parallel arrays and passes them to the native setup call, drawChar forwards to the
 * native glyph routine, and finalize passes the object to NativeCleaner when the handle is not
 * zero.
 */
final class NativeModel extends BaseRenderer2 implements Instrument {

	long nativeid;
	
	private final native void JA(NativeRenderer2 rend, NativeModel2 model, byte[][] data, int[] w, int[] h, int[] offX, int[] offY);
	private final native void NA(char character, int x, int y, int color, boolean shadow, Batch batch, int offsetX, int offsetY);
	
	final native void fa(char character, int x, int y, int color, boolean shadow);
	
	final void drawChar(char character, int x, int y, int color, boolean shadow, Batch batch, int offsetX, int offsetY)
	{
		NA(character, x, y, color, shadow, batch, offsetX, offsetY);
	}
	
	public final native void w(boolean enabled);
	
	protected final void finalize()
	{
		if(nativeid != 0)
			NativeCleaner.release(this, (byte) 122);
	}
	
	NativeModel(NativeRenderer2 rend, NativeModel2 model, FontData font, IndexedSprite[] spr, Canvas2[] canvases) {
		super(rend, font);
		// Index i of each array describes spr[i]; the pixel arrays are passed by reference, not
		// copied.
		byte[][] textureData = new byte[spr.length][];
		int[] spr_w = new int[spr.length];
		int[] spr_h = new int[spr.length];
		int[] spr_ox = new int[spr.length];
		int[] spr_oy = new int[spr.length];
		
		for(int i = 0; i < spr.length; i++)
		{
			textureData[i] = spr[i].pixels;
			spr_w[i] = spr[i].width;
			spr_h[i] = spr[i].height;
			spr_ox[i] = spr[i].offsetX;
			spr_oy[i] = spr[i].offsetY;
		}
		
		JA(rend, model, textureData, spr_w, spr_h, spr_ox, spr_oy);
	}
}
