/**
 * Static helpers over shared client state. pushRecord keeps a 100-slot, newest-first history in
 * Registry2.records. compareStrings orders two strings by per-language mapping and character
 * weights. reset drops the static caches and stream. Each method rethrows a RuntimeException
 * through ExceptionWrapper.wrap with a message listing its arguments, where strings show only as
 * null or non-null.
 */
final class TextUtil {

	static int resetCode;
	static byte[][] buffers;
	static int invocations;
	static CacheEntry3[] cache;
	static int pendingCount;
	static int compareCount;
	static Session[] sessions;
	static StreamHandle stream;
	static {
		cache = new CacheEntry3[1024];
		sessions = null;
	}

	final static void pushRecord(String address, String address2, String address3, int index, String type, String type2, int reserved, int send, int recv) {
		int controlFlag = client.controlFlag;
		try {
			invocations++;
			// The oldest entry, slot 99, is taken before the shift so it can be refilled in place
			// instead of allocating a new one. The array must hold at least 100 slots.
			Record record = Registry2.records[99];

			// Shifts slots 0..98 up by one, so the former newest record ends up in slot 1 and slot
			// 0 is left for the new one.
			for (int i = 99; i > 0; i--)
				Registry2.records[i] = Registry2.records[i - 1];

			if (reserved != 0) {
				resetCode = -23;
			}
			if (record == null) {
				record = new Record(index, recv, type2, type, address, address3, send, address2);
			} else {
				record.update(type2, recv, index, address, type, address2, address3, (byte) 126, send);
			}
			ClientState.recordCycle = CycleCounter.current;
			Counters.recordCount++;
			Registry2.records[0] = record;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuilder().append(strings[3]).append(address != null ? strings[1] : strings[2]).append(',').append(address2 != null ? strings[1] : strings[2]).append(',').append(address3 != null ? strings[1] : strings[2]).append(',').append(index).append(',').append(type != null ? strings[1] : strings[2]).append(',').append(type2 != null ? strings[1] : strings[2]).append(',').append(reserved).append(',').append(send).append(',').append(recv).append(')').toString());
		}
	}

	public static void reset(int code) {
		try {
			sessions = null;
			buffers = null;
			stream = null;
			cache = null;
			// Code 0 returns once all four fields are cleared.
			if (code == 0) {
				return;
			}
			stream = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
					new StringBuilder().append(strings[0]).append(code).append(')').toString());
		}
	}

	final static int compareStrings(String a, boolean rev, String b, int language) {
		int controlFlag = client.controlFlag;
		try {
			compareCount++;
			int al = a.length();
			int bl = b.length();
			int i = 0, j = 0;
			// pending second characters of expanded characters
			char c1 = '\0';
			char c2 = '\0';

			// First pass compares characters after CharMapper mapping, ignoring case. When
			// CharExpansion.trailing yields a second character, that character is compared before
			// the next one is read from the string.
			do {
				// While no character is pending, the test is just index >= length. Both strings
				// ending together leaves the loop. If one ends first, it ranks lower (-1) or
				// higher (1), so with no expansions "ab" sorts before "abc".
				if (i + -c1 >= al && j + -c2 >= bl)
					break;
				if (i + -c1 >= al)
					return -1;
				if (j + -c2 >= bl)
					return 1;

				char ch1 = c1 != '\0' ? c1 : a.charAt(i++);
				char ch2 = c2 != '\0' ? c2 : b.charAt(j++);

				c1 = CharExpansion.trailing(697541152, ch1);
				c2 = CharExpansion.trailing(697541152, ch2);

				char m1 = CharMapper.map(language, ch1, (byte) -108);
				char m2 = CharMapper.map(language, ch2, (byte) -69);
				// Characters that are equal outright or after upper-casing count as matching.
				// Otherwise the lower-case forms decide, and their CharOrder weight difference is
				// the result.
				if (m1 != m2 && Character.toUpperCase(m1) != Character.toUpperCase(m2)) {
					m1 = Character.toLowerCase(m1);
					m2 = Character.toLowerCase(m2);
					if (m1 != m2)
						return CharOrder.weight(language, m1, 119) - CharOrder.weight(language, m2, 114);
				}
			} while (true);

			if (rev)
				cache = null;

			// Reached only when the mapped forms tie. Raw characters are compared
			// case-insensitively over the shorter length, from the end when language is 2 or
			// controlFlag is nonzero.
			int min = Math.min(al, bl);
			for (int i2 = 0; i2 < min; i2++) {
				int bIndex;
				int aIndex;
				// mode 2 compares from the end of both strings
				if (language == 2) {
					bIndex = -i2 + (bl - 1);
					aIndex = -i2 + (-1 + al);
				} else {
					bIndex = i2;
					aIndex = i2;
					if (controlFlag != 0) {
						bIndex = -i2 + (bl + -1);
						aIndex = -i2 + (-1 + al);
					}
				}
				char c3 = a.charAt(aIndex);
				char c4 = b.charAt(bIndex);
				if (c3 != c4 && (Character.toUpperCase(c3) != Character.toUpperCase(c4))) {
					c3 = Character.toLowerCase(c3);
					c4 = Character.toLowerCase(c4);
					if (~c3 != ~c4)
						return CharOrder.weight(language, c3, 119) + -CharOrder.weight(language, c4, 123);
				}
			}

			// If the strings are still equal, the longer one ranks higher; for example, lengths 5
			// and 3 give 2.
			int lengthDiff = al - bl;
			if (lengthDiff != 0) {
				return lengthDiff;
			}

			// The last pass is case-sensitive, so "Abc" against "abc" returns weight('A') minus
			// weight('a'). An exact match falls through to 0.
			for (int k = 0; ~min < ~k; k++) {
				c1 = a.charAt(k);
				c2 = b.charAt(k);
				if (c2 != c1)
					return CharOrder.weight(language, c1, 126) - CharOrder.weight(language, c2, 113);
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, new StringBuilder().append(strings[4]).append(a != null ? strings[1] : strings[2]).append(',').append(rev).append(',').append(b != null ? strings[1] : strings[2]).append(',').append(language).append(')').toString());
		}
		return 0;
	}

	/**
	 * XORs the first character with 0x69 when the string is shorter than two characters.
	 */
	private static char[] xorChars(String text) {
		char[] data = text.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ 105);
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for (int i1 = 0, p = data.length; p > i1; i1++) {
			char c = data[i1];
			switch (i1 % 5) {
			case 0:
				c ^= '?';
				break;
			case 1:
				c ^= 'e';
				break;
			case 2:
				c ^= 'B';
				break;
			case 3:	
				c ^= 'M';
				break;
			default:
				c ^= 'i';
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
			decodeString(xorChars("")),
			decodeString(xorChars(""))
	};
}
