/**
 * Keeps a queue of SegmentNode entries that process keeps in descending order of owner priority.
 * process skips nodes whose segments are all disabled, may drop queued nodes of the same owner,
 * then inserts the new node in order. flushAll empties the queue and returns each node to
 * NodePool. Static fields hold a 37-character alphabet and a table array, which reset clears.
 */
final class NodeProcessor {

	/**
	 * Set from the constructor flag. When true, process first unlinks and releases every queued
	 * node with the same owner, so the new node replaces them.
	 */
	boolean active;
	NodeQueue nodes;
	void process(SegmentNode node, int guard) {
		try {
			counter++;
			NodeOwner owner = node.owner;
			boolean allDisabled = true;
			Segment segments[] = node.segments;
			// throws ArithmeticException for some values of guard
			int k = -14 / ((guard + 51) / 48);
			// An empty segments array also counts as all disabled, so such a node is never queued.
			for (int j = 0; j < segments.length; j++)
				if (segments[j].enabled) {
					allDisabled = false;
					break;
				}
			if (allDisabled)
				return;
			if (active) {
				// Owners are compared by reference, and removed nodes go back to NodePool.
				for (SegmentNode other = (SegmentNode) nodes.first(200); other != null; other = (SegmentNode) nodes.next(false))
					if (other.owner == owner) {
						other.unlink((byte) 34);
						NodePool.release(other, -15108);
					}
			}
			// keep the queue ordered: insert before the first node whose owner priority is not higher
			for (SegmentNode other = (SegmentNode) nodes.first(200); other != null; other = (SegmentNode) nodes.next(false))
				if (other.owner.priority <= owner.priority) {
					NodeLinks.insertBefore(other, (byte) -120, node);
					return;
				}
			// Reached only when the queue is empty or every queued owner has a higher priority.
			nodes.add(4, node);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[3])).append(node != null ? strings[5] : strings[4]).append(',').append(guard).append(')').toString());
		}
	}

	public static void reset(byte guard) {
		try {
			alphabet = null;
			tables = null;
			if (guard >= 82)
				return;
			tables = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[1])).append(guard).append(')').toString());
		}
	}

	NodeProcessor(boolean flag) {
		nodes = new NodeQueue();
		active = false;
		try {
			active = flag;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[2])).append(flag).append(')').toString());
		}
	}

	final void flushAll(byte guard) {
		try {
			for (int i = 102 / ((-37 - guard) / 63); ; ) {
				// Each pass takes the current head and unlinks it, so the loop ends once head
				// gives null.
				SegmentNode node = (SegmentNode) nodes.head(13263);
				if (node == null)
					break;
				node.unlink((byte) 121);
				NodePool.release(node, -15108);
			}

			flushCount++;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception, (new StringBuffer(strings[0])).append(guard).append(')').toString());
		}
	}

	static int counter;
	/**
	 * 37 entries: underscore at index 0, a to z at 1 to 26, and digits at 27 to 36.
	 */
	static char alphabet[] = { '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	static int flushCount;
	static int tables[][];
	private static String strings[] = { decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")), decode(toCharsXor("")) };

	private  static char[] toCharsXor(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 0x2b;
		return ac;
	}


	private static String decode(char ac[]) {
		for (int i = 0; i < ac.length; i++) {
	        switch(i % 5) {
	        case 0: // '\0'
	            ac[i] ^= 0x70;
	            break;

	        case 1: // '\001'
	            ac[i] ^= 0x39;
	            break;

	        case 2: // '\002'
	            ac[i] ^= 0x20;
	            break;

	        case 3: // '\003'
	            ac[i] ^= 0x58;
	            break;

	        default:
	            ac[i] ^= 0x2b;
	            break;
	        }
	    }
		return (new String(ac)).intern();
	}
}
