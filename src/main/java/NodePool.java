/**
 * Keeps up to 300 SegmentNode objects in a fixed array for reuse, with nodeIndex as both the count
 * of stored nodes and the next free slot. release cuts a node's owner and segments links before
 * storing it, and once the array is full further released nodes are not kept. clearPool drops the
 * array.
 */
final class NodePool {
	static SegmentNode[] nodes = new SegmentNode[300];

	static int nodeIndex = 0;

	static int nodeCapacity;

	// Takes a node back for reuse while the pool has room.
	static void release(SegmentNode node, int guard) {
		// Clearing these links keeps a pooled node from holding its owner and segments reachable.
		node.owner = null;
		node.segments = null;
		// With 300 slots, the 301st node released without any being taken is not stored.
		if(nodeIndex < nodes.length) {
			nodes[nodeIndex++] = node;
		}
	}

	public static void clearPool(int mode) {
		try {
			nodes = null;
			// A mode below -126 returns right after nodes is cleared.
			if(mode < -126) {
				return;
			}
			clearPool(-19);
		} catch (RuntimeException ex) {
			// Wraps any RuntimeException with name, the mode and a closing parenthesis.
			throw ExceptionWrapper.wrap(ex, name + mode + ')');
		}
	}

	// XOR-decodes the characters with a five-value key.
	private static final String decodeString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;

		for(int i = 0; length > i; ++i) {
			char[] target = buffer;
			int index = i;
			char value = buffer[i];
			byte key;
			// Key chosen by position modulo 5, so positions 0, 5 and 10 share 79.
			switch(i % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 61;
			}

			target[index] = (char)(value ^ key);
		}

		return (new String(buffer)).intern();
	}

	private static final char[] decodeChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '=';
		}

		return chars;
	}

	private static final String name = decodeString(decodeChars(""));
}
