/**
 * Base for config loaders whose subclasses implement loadConfig for a given mode byte, with one
 * static text slot that clearCachedText empties. The other members build the name string used as
 * context when a caught exception is rewrapped.
 */
abstract class ConfigBase extends ErrorReporter {
	static String cachedText = null;

	abstract Playable loadConfig(byte mode);

	/**
	 * Either value of flag leaves cachedText null.
	 */
	public static void clearCachedText(boolean flag) {
		try {
			cachedText = null;
			if(!flag) {
				cachedText = null;
			}
		} catch (RuntimeException ex) {
			// Any RuntimeException is rethrown wrapped, with name, the flag value and a closing
			// parenthesis as context.
			throw ExceptionWrapper.wrap(ex, name + flag + ')');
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
			// The key depends only on position modulo 5, so positions 2, 7 and 12 all use 1.
			switch(i % 5) {
			case 0:
				key = 51;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 1;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 42;
			}

			// Writes back into the array it was given, so the caller's array is changed in place.
			target[index] = (char)(value ^ key);
		}

		return (new String(buffer)).intern();
	}

	private static final char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character array gets this extra XOR; longer arrays pass through as copied by
		// toCharArray.
		if(chars.length == 1) {
			chars[0] ^= 42;
		}

		return chars;
	}

	private static final String name = decodeString(decodeChars(""));
}
