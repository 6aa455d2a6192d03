/**
 * Holds a square ARGB texture of size by size pixels, smoothed by a 3x3 box blur at construction
 * when asked and later scrolled with wraparound. Both steps write into one static scratch array
 * and then swap it with the texture's own array, so each texture's old pixels become the shared
 * scratch for the next call. Scrolling wraps with bit masks, so size must be a power of two and
 * the pixel array must hold size * size entries.
 */
final class BlurredTexture extends ListNode {
	int scrollX;
	int width;
	/**
	 * Shared by all instances; after any swap it holds the array a texture just gave up.
	 */
	private static int[] scratchBuffer;
	private int size;
	private int[] pixels;
	boolean dirty;
	
	public static void clearScratch()
	{
		scratchBuffer = null;
	}
	
	final void scroll(int dx, int dy)
	{
		if (dx == 0 && dy == 0)
			return;
		
		if (scratchBuffer == null || scratchBuffer.length != pixels.length)
		{
			scratchBuffer = new int[pixels.length];
		}
		
		int length = pixels.length;
		int mask = size - 1;
		// Row shift in elements: with size 64 and dy 1, row 0 is filled from index 64, so the
		// image moves up one row.
		int rowOffset = size * dy;
		int lastIndex = length - 1;
		
		for (int rowStart = 0; rowStart < length; rowStart += size) {
			// Masking with length - 1 wraps both ways: for size 64, rowStart 4032 plus 64 gives
			// 4096 & 4095 = 0, and -64 wraps to 4032.
			int srcRow = rowStart + rowOffset & lastIndex;
			for (int col = 0; col < size; col++) {
				// Addition binds before the mask, so column 62 with dx 3 reads column 65 & 63 = 1.
				scratchBuffer[rowStart + col] = pixels[srcRow + (col + dx & mask)];
			}
		}
		
		// After the swap, an array that an earlier getPixels call returned is the scratch buffer
		// and is overwritten by the next scroll or blur of any texture.
		int[] oldPixels = pixels;
		pixels = scratchBuffer;
		scratchBuffer = oldPixels;
	}
	
	final int[] getPixels()
	{
		return pixels;
	}
	
	BlurredTexture(int width1, int size1, int[] pixels1, boolean blur)
	{
		width = width1;
		size = size1;
		pixels = pixels1;
		
		if (blur) {
			int z, aInSum, rInSum, gInSum, bInSum, offR, offW, offOut;
			int[] aIn = new int[size];
			int[] rIn = new int[size];
			int[] gIn = new int[size];
			int[] bIn = new int[size];
			
			if (scratchBuffer == null || scratchBuffer.length != pixels.length) {
				scratchBuffer = new int[pixels.length];
			}
			
			int w, h, wh, lastColumn;
			w = h = size;
			lastColumn = w - 1;
			wh = w * h;
			h -= 1;
			offR = offW = w;
			
			// Sum three rows per column, wrapping around to the end of the buffer.
			for (int pass = 2; pass >= 0; pass--) {
				for (z = lastColumn; z >= 0; z--) {
					int rgb = pixels[--offR];
					aIn[z] += (rgb >> 24) & 0xFF;
					rIn[z] += (rgb >> 16) & 0xFF;
					gIn[z] += (rgb >> 8) & 0xFF;
					bIn[z] += rgb & 0xFF;
				}
				
				if (offR == 0)
					offR = wh;
			}
			
			// Column sums now hold rows 0, size-1 and size-2, the window centred on the last row,
			// which is written first.
			offOut = wh;
			for (int y = h; y >= 0; y--) {
				int head = 1;
				z = 1;
				aInSum = rInSum = gInSum = bInSum = 0;
				int a, r, g, b;
				
				for (int pass = 2; pass >= 0; pass--) {
					head--;
					aInSum += aIn[head];
					rInSum += rIn[head];
					gInSum += gIn[head];
					bInSum += bIn[head];
					if (head == 0)
						head = size;
				}
				
				for (int x = lastColumn; x >= 0; x--) {
					head--;
					z--;
					// Nine samples per channel; at most 9 * 255 = 2295, so each quotient fits back
					// in eight bits.
					a = (aInSum / 9);
					r = (rInSum / 9);
					g = (gInSum / 9);
					b = (bInSum / 9);
					scratchBuffer[--offOut] = a << 24 | r << 16 | g << 8 | b;
					// Slides the window one column left, adding the new left column at head and
					// dropping the old right column at z.
					aInSum += aIn[head] - aIn[z];
					rInSum += rIn[head] - rIn[z];
					bInSum += bIn[head] - bIn[z];
					gInSum += gIn[head] - gIn[z];
					if (head == 0)
						head = size;
					if (z == 0)
						z = size;
				}
				
				// Moves the vertical window up one row: offR adds the row above and offW removes
				// the bottom row, starting with row 0, which had wrapped in.
				for (z = lastColumn; z >= 0; z--) {
					int rgb1 = pixels[--offR];
					int rgb2 = pixels[--offW];
					aIn[z] += ((rgb1 >> 24) & 0xFF) - ((rgb2 >> 24) & 0xFF);
					rIn[z] += ((rgb1 >> 16) & 0xFF) - ((rgb2 >> 16) & 0xFF);
					gIn[z] += ((rgb1 >> 8) & 0xFF) - ((rgb2 >> 8) & 0xFF);
					bIn[z] += (rgb1 & 0xFF) - (rgb2 & 0xFF);
				}
				
				if (offR == 0)
					offR = wh;
				if (offW == 0)
					offW = wh;
			}
			
			int[] oldPixels = pixels;
			pixels = scratchBuffer;
			scratchBuffer = oldPixels;
		}
	}
}
