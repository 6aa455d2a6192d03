/**
 * Holds two corner points as four ints, plus a static LruCache and three interned messages that
 * label wrapped exceptions with the call's arguments. The constructor only stores values, toString
 * counts each call in toStringCount and then throws, and resetCache sets the cache to null for any
 * argument.
 */
final class IntRect {
	static LruCache cache;
	int x1;
	int y1;
	int x2;
	int y2;
	static int toStringCount;
	private static final String[] messages;
	
	static
	{
		messages = new String[] { toDecodedString(toXorChars("")), toDecodedString(toXorChars("")), toDecodedString(toXorChars("")) };
		cache = new LruCache(80, 8);
	}
	
	IntRect(int x1, int y1, int x2, int y2) {
		try {
			this.x1 = x1;
			this.y1 = y1;
			this.y2 = y2;
			this.x2 = x2;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(messages[1]).append(x1).append(',').append(y1)
					.append(',').append(x2).append(',').append(y2).append(')').toString());
		}
	}

	public final String toString() {
		try {
			toStringCount++;
			throw new IllegalStateException();
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(messages[0]).append(')').toString());
		}
	}

	public static void resetCache(int i) {
		try {
			cache = null;
			if (i == 80)
				cache = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuffer(messages[2]).append(i).append(')').toString());
		}
	}
	/**
	 * Flips a character only when the string has exactly one; longer or empty strings pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 23);
		}
		return cs;
	}
	
	private static String toDecodedString(char[] cs) {
		int i = cs.length;
		char[] cs2 = cs;
		// XORs each character with a key that repeats every five positions, editing the given
		// array in place before the result is interned.
		for (int i2 = 0; i2 < i; i2++) {
			char[] cs3 = cs2;
			int i3 = i2;
			char c = cs3[i3];
			int i4;
			switch (i2 % 5) {
			case 0:
				i4 = 111;
				break;
			case 1:
				i4 = 11;
				break;
			case 2:
				i4 = 14;
				break;
			case 3:
				i4 = 22;
				break;
			default:
				i4 = 23;
				break;
			}
			cs3[i3] = (char) (c ^ i4);
		}
		return new String(cs2).intern();
	}
}
