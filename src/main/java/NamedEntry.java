/**
 * List node pairing a name with an index. The constructor and resetBuffers, which clears the
 * shared static buffers, rethrow any RuntimeException through ExceptionWrapper.wrap with a message
 * built from the strings table and the call's arguments.
 */
final class NamedEntry extends ListNode {

	static byte[][] buffers;
	int index;
	String name;

	public static void resetBuffers(byte code) {
		try {
			buffers = null;
			// Code -18 returns right after the buffers are cleared.
			if (code == -18) {
				return;
			}
			resetBuffers((byte) -123);
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuilder().append(strings[3]).append(code).append(')').toString());
		}
	}

	NamedEntry(String name, int index) {
		try {
			this.name = name;
			this.index = index;
		} catch (RuntimeException runtimeexception) {
			// The name is reported only as null or non-null, by choosing between two table
			// entries.
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuilder().append(strings[2]).append(name != null ? strings[1] : strings[0]).append(',').append(index).append(')').toString());
		}
	}

	public NamedEntry() {

	}

	private static char[] xorChars(String text) {
		char[] data = text.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ 21);
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for (int i1 = 0, p = data.length; p > i1; i1++) {
			char c = data[i1];
			// Each character is XORed with one of five keys, picked by its position modulo 5, and
			// the result is interned.
			switch (i1 % 5) {
			case 0:
				c ^= 26;
				break;
			case 1:
				c ^= 'I';
				break;
			case 2:
				c ^= 'e';
				break;
			case 3:	
				c ^= '~';
				break;
			default:
				c ^= 0x15;
				break;
			}
			data[i1] = c;
		}
		return new String(data).intern();
	}

	private static final String[] strings = {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars(""))
	};
}
