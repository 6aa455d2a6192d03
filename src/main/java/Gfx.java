/*
 * Graphics resource interface for enable checks, mode and point setting, slot lookup and buffer
 * access.
 */
import jaclib.memory.Buffer;

interface Gfx extends GfxResource {

	boolean isEnabled(boolean paintingFlag);
	public void setMode(int mode);
	ImageBlobKeys getSlot(byte value);
	public void setPoint(int x, int y);
	Buffer getBuffer(boolean flush, byte pad);
}
