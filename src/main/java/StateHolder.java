/**
 * Static shared state: a renderer handler, an LruCache created at class load with arguments 124
 * and 4, a scale, and a limit starting at 1405. reset drops the handler and cache references, and
 * the remaining members build the name used as error context.
 */
final class StateHolder
{
	static BaseRenderer3 handler = null;

	static LruCache cachedPool = new LruCache( 124, 4 );

	static double scale;
	
	static int limit = 1405;

	public static void reset(byte mode) {
		try {
			handler = null;
			cachedPool = null;
			// Mode -61 returns right after both references are cleared.
			if(mode == -61) {
				return;
			}
			reset((byte)64);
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
			// Cases 0 and 1 share key 103, so five positions cycle through four distinct keys.
			case 1:
				key = 103;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 115;
			}

			target[index] = (char)(value ^ key);
		}

		return (new String(buffer)).intern();
	}

	private static final char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1) {
			// The literal is 115, the same value as the position-4 key.
			chars[0] ^= '\u0073';
		}

		return chars;
	}

	private static final String name = decodeString(decodeChars(""));
}
