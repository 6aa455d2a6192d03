/**
 * Static state: an ErrorReporter reference, counters, and a mode value that starts at -1. reset
 * clears the reporter and may set mode. toString never returns and always ends in a wrapped
 * exception.
 */
final class StateHolder2 {

	public StateHolder2() {
	}

	public static void reset(int i) {
		try {
			cachedObject = null;
			// Any argument other than 30751 sets mode to 59. With 30751, only cachedObject is
			// cleared and mode keeps its value.
			if (i != 30751)
				mode = 59;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[0])).append(i).append(')').toString());
		}
	}

	public String toString() {
		try {
			toStringCount++;
			// The throw is caught just below and rethrown through ExceptionWrapper.wrap with a
			// fixed prefix.
			throw new IllegalStateException();
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[1])).append(')').toString());
		}
	}

	static ErrorReporter cachedObject;
	static int tick = 0;
	static int toStringCount;
	static int slot;
	static int 	mode = -1;
	private static String strings[] = { decode(toCharsXor("")), decode(toCharsXor("")) };


	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x47;
		return ac;
	}


	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0x61;
	            break;

	        case 1: // '\001'
	            ac[i] ^= 0x66;
	            break;

	        case 2: // '\002'
	            ac[i] ^= 0x73;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 0x5a;
	            break;

	        default:
	            ac[i] ^= 0x47;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}
}
