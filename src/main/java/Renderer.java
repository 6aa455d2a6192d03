/**
 * Draws a grid of cached tiles row by row and holds a shared LruCache, which resetCache clears.
 */
final class Renderer {

	static int renderCount;
	static int current = -1;
	static LruCache cache = new LruCache(27, 7);

	/**
	 * The check divisor is zero for x from -75 to 25. When controlFlag is 0, rows are drawn until
	 * rowsUsed reaches GridRows.count; then renderCount is incremented and the method returns.
	 */
	static final void renderFrame(byte x) {
		int flag = client.controlFlag;
		try {
			int rowsUsed = 0;
			// fails with an ArithmeticException when the divisor is zero
			int check = -36 / ((x - -25) / 51);
			boolean checkRow = flag == 0;
			while (true) {
				int rowOffset;
				if (checkRow && GridRows.count <= rowsUsed) {
					rowOffset = renderCount + 1;
					if (flag == 0) {
						renderCount = rowOffset;
						return;
					}
				} else {
					// Row start in the tile array is MathUtil.wrap of the scrolled row times the
					// column count, so with 3 columns a result of 2 gives offset 6.
					rowOffset = MathUtil.wrap(true, GridRows.count, RowScroll.offset + rowsUsed) * GridColumns.count;
				}

				boolean checkColumn = flag == 0;
				for (int loop = 0; !checkColumn || loop < GridColumns.count; loop++) {
					checkColumn = true;
					int index = MathUtil.wrap(true, GridColumns.count, ColumnScroll.offset + loop) + rowOffset;
					// Only tiles whose scratchA entry matches the current frame stamp are drawn.
					if (FrameStamp.current == FrameRenderer.scratchA[index]) {
						// The screen position comes from the unwrapped loop counter and rowsUsed,
						// so scrolling changes which tile lands in each cell, not where the cells
						// are.
						TileCache.tiles[index].draw(0, 0, TileMetrics.width, LruCache.tileHeight, TileMetrics.width * loop, rowsUsed * LruCache.tileHeight, true, true);
					}
				}
				rowsUsed++;
				checkRow = true;
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, prefixes[0] + x + ')');
		}
	}

	/**
	 * Nulls cache before the check, so it stays null even when the divisor, zero for i from 18 to
	 * 118, makes the method throw.
	 */
	public static void resetCache(byte i) {
		try {
			cache = null;
			// fails with an ArithmeticException when the divisor is zero
			int check = 8 / ((i - 68) / 51);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, prefixes[1] + i + ')');
		}
	}

	private static final String[] prefixes = {
		xorCharsToString(toXorChars("")),
		xorCharsToString(toXorChars(""))
	};
	private static char[] toXorChars(String prefix) {
		char[] chars = prefix.toCharArray();
		if (chars.length == 1) { chars[0] ^= 0x47; }
		return chars;
	}
	private static String xorCharsToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 71;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
