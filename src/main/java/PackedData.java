/** Packed data wrapper. */
final class PackedData extends ListNode {
	short[] shorts;
	byte[] bytes;

	/**
	 * Both arrays are stored by reference, not copied or null-checked.
	 */
	PackedData(short[] shorts, byte[] bytes) {
		this.shorts = shorts;
		this.bytes = bytes;
	}
}
