/**
 * Number formatting helpers.
 */
abstract class NumberFormatter extends ListNode {
	/** Number of calls to formatWithSeparators. */
	static int formatCount = 0;

	/** Formats a number for display. */
	static final String formatWithSeparators(byte mode, int value) {
		// Read once before the loop; only the value 0 gives the splice loop its stepping path.
		int flag = client.branchFlag;

		try {
			// Counted before any work, so calls that then throw are counted too.
			++formatCount;
			String text = Integer.toString(value);
			int check = -117 / ((-55 - mode) / 59);

			int pos = -3 + text.length();
			boolean scanning = flag == 0;

			// With flag 0 it visits positions length-3, length-6 and so on while above zero,
			// splicing at each from right to left so earlier positions stay valid; "1234567" is
			// spliced at 4, then 1, and stops at -2.
			while(true) {
				if(scanning) {
					if(pos > 0) {
						scanning = false;
						continue;
					}
					if(flag == 0) {
						break;
					}
				} else {
					text = text.substring(0, pos) + "" + text.substring(pos);
				}
				pos -= 3;
				scanning = true;
			}

			// Lengths are measured after splicing and include a minus sign: over 9 characters
			// keeps all but the last 8 with largeUnit, so "1234567890" gives "12"; 7 to 9 keeps
			// all but the last 4 with smallUnit, so "1234567" gives "123"; 6 or fewer is shown
			// whole.
			if(text.length() > 9) {
				return names[1] + text.substring(0, text.length() - 8) + LocalizedStrings.largeUnit.get(0, Settings.language) + names[4] + text + names[3];
			} else if(text.length() <= 6) {
				return names[2] + text + names[0];
			} else {
				return names[6] + text.substring(0, text.length() - 4) + LocalizedStrings.smallUnit.get(0, Settings.language) + names[4] + text + names[3];
			}
		} catch (RuntimeException ex) {
			// Wraps failures with both arguments as context.
			throw ExceptionWrapper.wrap(ex, names[5] + mode + ',' + value + ')');
		}
	}

	abstract void handleUpdate(BitReader reader, boolean flag);

	abstract void handleEvent(byte mode, EventPacket event);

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
				key = 35;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 9;
			}

			target[index] = (char)(value ^ key);
		}

		return (new String(buffer)).intern();
	}

	private static final char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '\t';
		}

		return chars;
	}

	/**
	 * Built at class load; formatWithSeparators uses all seven entries.
	 */
	private static final String[] names = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
