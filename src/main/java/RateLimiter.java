/**
 * Instance fields default to 0 except state, which starts at -1. The static tryAdjust makes a
 * one-time smoothing change, guarded by a shared flag.
 */
final class RateLimiter {

	static int calls = 0;
	static int guardCount;
	static int errorCount;

	int state = -1;
	int lastTime;
	int lastDelay;
	int budget;
	int weight;
	int index;
	int cursor;
	int window;
	int limit;
	int slots;

	public RateLimiter() {
	}

	/**
	 * Integer division makes the divisor zero for guard values -61 through 3, and the resulting
	 * exception is rethrown through ExceptionWrapper with guard in the message. Otherwise the
	 * first call sets AdjustState.applied and BaseRenderer2.dirty and moves Smoothing.current
	 * halfway to 12, so 4 becomes 8. Later calls change nothing but guardCount.
	 */
	static final void tryAdjust(byte guard) {
		try {
			++guardCount;
			// fails with an ArithmeticException when the divisor is zero
			int check = 7 % ((guard - -29)/33);
			if (!AdjustState.applied) {
				AdjustState.applied = true;
				BaseRenderer2.dirty = true;
				Smoothing.current += (12.0F - Smoothing.current)/2.0F;
			}
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, prefix + guard + ')');
		}
	}
	private static final String prefix = xorCharsToString(toXorChars(""));
	private static char[] toXorChars(String prefix) {
		char[] chars = prefix.toCharArray();
		if (chars.length == 1) { chars[0] ^= 0x59; }
		return chars;
	}
	/**
	 * XORs each char with a key that cycles every five positions, then interns the result.
	 */
	private static String xorCharsToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 89;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
