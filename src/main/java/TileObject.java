/**
 * Ground object that reads a region id, a layer index and a variant from the same BitReader after
 * the superclass reads its own fields. update draws it by passing the render target for the region
 * id and the variant to the drawer at the layer index, and reset clears the static caches.
 */
final class TileObject extends GroundObject {
	private int regionId;
	private int layer;
	private int variant;
	
	static LookupTable lookup;
	static LruCache frame;
	static int maxSize;
	static int currentMode;
	static int tickCounter;
	static BaseRenderer2 textureCache;
	private static final String[] messages = { toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")),
			toDecodedString(toXorChars("")) };
	
	static {
		frame = new LruCache(9, 2);
		lookup = null;
		maxSize = 1408;
	}
	
	TileObject(BitReader reader)
	{
		super(reader);
		// Reads follow the stream order: two unsigned shorts, then a byte.
		try {
			regionId = reader.readUnsignedShort(-14795);
			layer = reader.readUnsignedShort(-14795);
			variant = reader.readByte(255);
		} catch (RuntimeException re) {
			throw ExceptionWrapper.wrap(re,
					new StringBuffer(messages[1]).append(messages[reader != null ? 3 : 2]).append(')').toString());
		}
	}
	
	public static void reset(int mode) {
		try {
			textureCache = null;
			// For mode 12 to 86 the divisor is zero and the division throws ArithmeticException,
			// which is wrapped; textureCache is already null by then, but frame and lookup keep
			// their values.
			int check = 44 % ((mode - 49) / 38);
			frame = null;
			lookup = null;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer(messages[4]).append(mode).append(')').toString());
		}
	}
	
	final void update(byte updateMode) {
		try {
			tickCounter++;
			// regionId and layer index the shared tables directly, so both must be in range for
			// those arrays.
			RenderTarget target = RenderTargets.targets[regionId];
			if (updateMode > -94) {
				update((byte) -5);
			}
			LayerDrawers.drawers[layer].draw(target, (byte) 93, variant);
			return;
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer(messages[0]).append(updateMode).append(')').toString());
		}
	}
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 24);
		}
		return cs;
	}
	
	private static String toDecodedString(char[] cs) {
		int i = cs.length;
		char[] cs2 = cs;
		for (int i2 = 0; i2 < i; i2++) {
			char[] cs3 = cs2;
			int i3 = i2;
			char c = cs3[i3];
			int i4;
			switch (i2 % 5) {
			case 0:
				i4 = 46;
				break;
			case 1:
				i4 = 81;
				break;
			case 2:
				i4 = 9;
				break;
			case 3:
				i4 = 23;
				break;
			default:
				i4 = 24;
				break;
			}
			cs3[i3] = (char) (c ^ i4);
		}
		return new String(cs2).intern();
	}
}
