/**
 * Holds an int code plus static counters and a table of message prefixes built when the class
 * loads. Each member rethrows any RuntimeException through ExceptionWrapper.wrap, with a prefix, a
 * summary of the arguments and a closing parenthesis. Because of this, toString always ends in
 * such an exception.
 */
final class ArgumentTrace {

	public final String toString() {
		try {
			toStringCount++;
			throw new IllegalStateException();
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[3])).append(')').toString());
		}
	}

	ArgumentTrace(String s, String s1, String s2, int code) {
		try {
			this.code = code;
		} catch (RuntimeException runtimeexception) {
			// Reference arguments are recorded only as null or not null, by picking one of two
			// table entries. The int code is appended as its value.
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[0])).append(s != null ? strings[1] : strings[2]).append(',').append(s1 != null ? strings[1] : strings[2]).append(',').append(s2 != null ? strings[1] : strings[2]).append(',').append(code).append(')').toString());
		}
	}

	int code;
	static int counter;
	static int state = -1;
	static float scale;
	private static String strings[] = { decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")) };
	static int toStringCount;

	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x76;
		return ac;
	}


	/**
	 * XORs each char in place with a key chosen by its index mod 5, then interns the result.
	 */
	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0xf;
	            break;

	        case 1: // '\001'
	            ac[i] ^= 0x3b;
	            break;

	        case 2: // '\002'
	            ac[i] ^= 0x20;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 0x3f;
	            break;

	        default:
	            ac[i] ^= 0x76;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}
}
