/**
 * Static holder for two LruCache tables, a counter, an index and a three-level TileColumn array.
 * Instances carry per-tile flag, height, bound and delta arrays. clearTables drops both tables and
 * the tile array, and the remaining members build the name used as error context.
 */
final class TileData2 {
	static LruCache tableA;

	static LruCache tableB;

	static int counter;

	static TileColumn[][][] tiles;

	public static void clearTables(int mode) {
		try {
			tableA = null;
			tableB = null;
			tiles = null;
			// Any mode other than 22 also sets counter to 41.
			if(mode != 22) {
				counter = 41;
			}
		} catch (RuntimeException ex) {
			// Wraps any RuntimeException with name, the mode and a closing parenthesis.
			throw ExceptionWrapper.wrap(ex, name + mode + ')');
		}
	}

	// XOR-decodes the characters with a five-value key.
	private static final String decodeString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;

		for(int i = 0; length > i; ++i) {
			char[] target = buffer;
			int index = i;
			char value = buffer[i];
			byte key;
			switch(i % 5) {
			case 0:
				key = 103;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 62;
			}

			target[index] = (char)(value ^ key);
		}

		return (new String(buffer)).intern();
	}

	private static final char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '>';
		}

		return chars;
	}

	/**
	 * Initialised before the static block, which follows it in the source.
	 */
	private static final String name = decodeString(decodeChars(""));

	static {
		// The tables get their first values only here, and index is reset to 0.
		tableA = new LruCache(22, 2);
		tableB = new LruCache(34, 6);
		index = 0;
	}

	byte[] flags;

	short[] heights;
	
	short[] bounds;

	static int index;
	
	short[] deltas;
}
