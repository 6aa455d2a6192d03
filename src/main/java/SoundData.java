/**
 * Reads one command record from a BitReader, then copies its label, pan and velocity onto the Note
 * at index slot of a Song. readCommand must run first, because slot starts at -1. Failures in
 * either method are rethrown, wrapped with a message built from the string table.
 */
final class SoundData extends SoundDataBase {

	static int readCount;
	static int lastValue;
	static int startValue;
	static int applyCount;

	final void readCommand(BitReader reader, byte guard) {
		try {
			readCount++;
			// The field order is fixed: unsigned short slot, signed byte pan, unsigned short
			// velocity, an int that is read and discarded, then the label string.
			this.slot = reader.readUnsignedShort(-14795);
			this.pan = reader.readByte(1213834256);
			this.velocity = reader.readUnsignedShort(-14795);
			reader.readInt(-521203296);
			this.label = reader.readString((byte) -113);
			if (guard < -117) {
				return;
			}

			this.velocity = 97;
		} catch (RuntimeException e) {
			// Picks table entry 0 or 2 depending on whether reader is null, then appends the
			// guard.
			StringBuffer buffer = new StringBuffer(strings[1]);
			String suffix;
			if (reader != null) {
				suffix = strings[0];
			} else {
				suffix = strings[2];
			}

			throw ExceptionWrapper.wrap(e, buffer.append(suffix).append(',').append(guard).append(')').toString());
		}
	}

	final void applyCommand(byte guard, Song song) {
		try {
			applyCount++;
			// An index outside notes, such as the initial -1, fails here and is wrapped below.
			Note note = song.notes[this.slot];
			note.label = this.label;

			try {
				note.pan = this.pan;
				if (guard != -50) {
					this.pan = -41;
				}
			} catch (RuntimeException e) {
				throw e;
			}

			note.velocity = this.velocity;
		} catch (RuntimeException e) {
			StringBuffer buffer = new StringBuffer(strings[3]).append(guard).append(',');
			String suffix;
			if (song != null) {
				suffix = strings[0];
			} else {
				suffix = strings[2];
			}

			throw ExceptionWrapper.wrap(e, buffer.append(suffix).append(')').toString());
		}
	}

	// string table decoding
	private static char[] toChars(String text) {
		// A one-character string gets an extra XOR before decode applies its key cycle.
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xe;
		}

		return chars;
	}

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5, then interns the
	 * result.
	 */
	private static String decode(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 14;
					break;
			}

			chars[i] = (char) (c ^ key);
		}

		return new String(chars).intern();
	}

	private int slot = -1;

	private int velocity;

	private String label;

	private byte pan;

	private static final String[] strings = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};

	static {
		startValue = 0;
	}
}
