/**
 * Bundles three int arrays and a float matrix array, keeping the references exactly as passed to
 * the constructor. The static loadAssets counts its calls and looks up three named entries in an
 * Archive. It stores them in PrimaryAssets, SecondaryAssets and TertiaryAssets.
 */
final class SpriteData {

	SpriteData(int colorsA[], int colorsB[], int colorsC[], float matrices[][]) {
		try {
			this.colorsA = colorsA;
			this.matrices = matrices;
			this.colorsB = colorsB;
			this.colorsC = colorsC;
		} catch (RuntimeException runtimeexception) {
			// Each argument is reported only as null or not null.
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[6])).append(colorsA != null ? strings[3] : strings[5]).append(',').append(colorsB != null ? strings[3] : strings[5]).append(',').append(colorsC != null ? strings[3] : strings[5]).append(',').append(matrices != null ? strings[3] : strings[5]).append(')').toString());
		}
	}

	int colorsA[];
	int colorsB[];
	int colorsC[];
	float matrices[][];
	static int loadCount;
	private static String strings[] = { decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")) };

	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x20;
		return ac;
	}


	static final void loadAssets(Archive archive, int i) {
		try {
			loadCount++;
			// throws ArithmeticException for some values of i
			int j = 98 / ((62 - i) / 63);
			// The three lookups run in order, so if a later one throws, the earlier holders
			// already keep their new entries. A null archive fails on the first lookup, and the
			// wrapped message records it as null.
			PrimaryAssets.entry = archive.findEntry(true, strings[0]);
			SecondaryAssets.entry = archive.findEntry(true, strings[4]);
			TertiaryAssets.entry = archive.findEntry(true, strings[2]);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[1])).append(archive != null ? strings[3] : strings[5]).append(',').append(i).append(')').toString());
		}
	}

	/**
	 * In-place XOR with a key chosen by index mod 5, then the result is interned.
	 */
	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0x27;
	            break;

	        case 1: // '\001'
	            ac[i] ^= 0x20;
	            break;

	        case 2: // '\002'
	            ac[i] ^= 0x39;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 0x37;
	            break;

	        default:
	            ac[i] ^= 0x20;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}
}
