/**
 * Runs a background loop that, until stopRequested is set, updates each non-null Channel in its
 * two slots, calls RenderState2.delay and then dispatches for its owner Handler. The volatile
 * running and stopRequested flags are shared with other threads that start or stop the loop. Any
 * exception ends the loop and goes to ErrorReporter, and running is cleared however the loop ends.
 * The class also keeps a static lookup table, keyCodeMap, filled once at class load and cleared by
 * resetKeyMap, plus helpers that XOR character arrays into interned strings.
 */
final class PollingTask implements Runnable {
	/**
	 * Only the field itself is volatile, not the slots, so each pass rereads both slots and skips
	 * any that are null.
	 */
	volatile Channel[] channels = new Channel[2];

	volatile boolean running;

	Handler owner;

	public static void resetKeyMap(int i) {
		try {
			// For i from -3 to 93, (45 - i) / 49 is zero, so the division throws, keyCodeMap stays
			// set, and the exception is rethrown wrapped together with i.
			int length = 31 / ((45 - i) / 49);
			keyCodeMap = null;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer(decodedStrings[1]).append(i).append(')').toString());
		}
	}

	public final void run() {
		int flag = client.controlFlag;
		try {
			instanceCount++;
			running = true;
			try {
				// with the flag set, the stop request is not checked before the first pass
				boolean checkStop = flag == 0;
				while (true) {
					if (checkStop && stopRequested) {
						return;
					}
					checkStop = true;

					for (int count = 0; count < 2; count++) {
						Channel channel = channels[count];
						if (channel != null) {
							channel.update(true);
						}
					}

					RenderState2.delay(8679, 10L);
					Dispatcher.dispatch(false, null, owner);
				}
			} catch (Exception e) {
				ErrorReporter.report(null, e, (byte) 99);
			} finally {
				// Cleared on every exit, whether by return or by a caught exception, so running
				// reads false once the loop has ended.
				running = false;
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer(decodedStrings[0]).append(')').toString());
		}
	}

	volatile boolean stopRequested;

	static int idleCount;

	private static final String[] decodedStrings = new String[] {
			xorDecode(charsOf("")),
			xorDecode(charsOf(""))
	};
	
	static {
		// Any index not set below stays 0.
		int[] i = new int[521];
		i[8] = 85;
		i[9] = 80;
		i[10] = 84;
		i[12] = 91;
		i[16] = 81;
		i[17] = 82;
		i[18] = 86;
		i[27] = 13;
		i[32] = 83;
		i[33] = 104;
		i[34] = 105;
		i[35] = 103;
		i[36] = 102;
		i[37] = 96;
		i[38] = 98;
		i[39] = 97;
		i[40] = 99;
		i[48] = 25;
		i[49] = 16;
		i[50] = 17;
		i[51] = 18;
		i[52] = 19;
		i[53] = 20;
		i[54] = 21;
		i[55] = 22;
		i[56] = 23;
		i[57] = 24;
		i[65] = 48;
		i[66] = 68;
		i[67] = 66;
		i[68] = 50;
		i[69] = 34;
		i[70] = 51;
		i[71] = 52;
		i[72] = 53;
		i[73] = 39;
		i[74] = 54;
		i[75] = 55;
		i[76] = 56;
		i[77] = 70;
		i[78] = 69;
		i[79] = 40;
		i[80] = 41;
		i[81] = 32;
		i[82] = 35;
		i[83] = 49;
		i[84] = 36;
		i[85] = 38;
		i[86] = 67;
		i[87] = 33;
		i[88] = 65;
		i[89] = 37;
		i[90] = 64;
		i[96] = 228;
		i[97] = 231;
		i[98] = 227;
		i[99] = 233;
		i[100] = 224;
		i[101] = 219;
		i[102] = 225;
		i[103] = 230;
		i[104] = 226;
		i[105] = 232;
		i[106] = 89;
		i[107] = 87;
		i[109] = 88;
		i[110] = 229;
		i[111] = 90;
		i[112] = 1;
		i[113] = 2;
		i[114] = 3;
		i[115] = 4;
		i[116] = 5;
		i[117] = 6;
		i[118] = 7;
		i[119] = 8;
		i[120] = 9;
		i[121] = 10;
		i[122] = 11;
		i[123] = 12;
		i[127] = 101;
		i[155] = 100;
		keyCodeMap = i;
	}

	PollingTask() {
		stopRequested = false;
		running = false;
	}

	static int instanceCount;

	static int keyCodeMap[];

	private static char[] charsOf(String string) {
		char[] chars = string.toCharArray();
		// A string of exactly one character is XORed with 7 before xorDecode applies its own key.
		if (chars.length == 1)
			chars[0] ^= 7;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] data = chars;
		for (int i = 0; length > i; i++) {
			char[] target = data;
			int index = i;
			char ch = target[index];
			int key;
			// The key cycles with a period of five by position; the array is changed in place and
			// the resulting string is interned.
			switch (i % 5) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 100;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 7;
			}
			target[index] = (char) (ch ^ key);
		}
		return new String(data).intern();
	}
}
