/**
 * Rewraps a matching entry's value as a SoftRefHolder; any other selector returns null.
 */
final class FrameConverter extends Converter {
	final CacheEntry2 convert(byte i, CacheEntry2 key) {
		if (i != -105) {
			return null;
		}
		return new SoftRefHolder(key.getValue((byte) 121), key.size);
	}
}
