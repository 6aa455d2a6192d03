/**
 * Keeps three shared static rendering objects (a buffer, a float array of 16 and a scene state),
 * plus a label used when wrapping errors from clearCaches.
 */
final class MatrixCache {

	/**
	 * Sets all three shared fields to null, so any later reader of them must handle null. A
	 * RuntimeException is rethrown wrapped with the label and the argument.
	 */
	public static void clearCaches(int i) {
		try {
			buffer = null;
			matrix = null;
			sceneState = null;
			if (i != 16)
				clearCaches(-100);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(label)).append(i).append(')').toString());
		}
	}

	static RenderBuffer buffer = new RenderBuffer(1);
	static SceneData sceneState;
	static float matrix[] = new float[16];
	private static String label = decode(toCharsXor(""));

	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x3e;
		return ac;
	}


	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0xf;
	            break;

	        case 1: // '\001'
	        case 2: // '\002'
	            ac[i] ^= 0x2c;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 2;
	            break;

	        default:
	            ac[i] ^= 0x3e;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}


}
