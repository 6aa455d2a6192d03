/**
 * Base for a chain of sample sources that write into a shared int buffer; fill calls fillSamples
 * while the node is active and otherwise only calls skip with the same length.
 */
abstract class AudioNode extends ListNode {

	volatile boolean active;
	AudioNode next;

	int offset;

	Node source;

	public AudioNode() {
		active = true;
	}

	abstract int available();

	abstract void skip(int i);

	abstract void fillSamples(int[] samples, int start, int length);

	abstract AudioNode getFirst();

	abstract AudioNode getNext();

	int getMaxLevel() {
		return 255;
	}

	final void fill(int[] samples, int start, int length) {
		if (active)
			fillSamples(samples, start, length);
		else
			skip(length);
	}

}
