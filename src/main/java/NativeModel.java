final class NativeModel extends BaseRenderer2 implements Instrument {

	long nativeid;
	
	private final native void JA(NativeRenderer2 rend, NativeModel2 font, byte[][] data, int[] w, int[] h, int[] offX, int[] offY);
	private final native void NA(char tex, int faceCount, int y_offset, int x_offset, boolean priority_render, Batch dummy, int face1, int face2);
	
	final native void fa(char tex, int faceCount, int y_offset, int x_offset, boolean priority_render);
	
	final void drawChar(char tex, int faceCount, int y_offset, int x_offset, boolean priority_render, Batch dummy, int face1, int face2)
	{
		NA(tex, faceCount, y_offset, x_offset, priority_render, dummy, face1, face2);
	}
	
	public final native void w(boolean enabled);
	
	protected final void finalize()
	{
		if(nativeid != 0)
			NativeCleaner.release(this, (byte) 122);
	}
	
	NativeModel(NativeRenderer2 rend, NativeModel2 font, FontData c, IndexedSprite[] spr, Canvas2[] canvases) {
		super(rend, c);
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
		
		JA(rend, font, textureData, spr_w, spr_h, spr_ox, spr_oy);
	}
}
