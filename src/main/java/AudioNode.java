abstract class AudioNode extends ListNode {

	volatile boolean useBulk;
	AudioNode next;

	int offset;

	Node source;

	public AudioNode() {
		useBulk = true;
	}

	abstract int available();

	abstract void skip(int i);

	abstract void fillSamples(int[] samples, int start, int end);

	abstract AudioNode getLast();

	abstract AudioNode getNext();

	int getMaxLevel() {
		return 255;
	}

	final void fill(int[] samples, int start, int end) {
		if (useBulk)
			fillSamples(samples, start, end);
		else
			skip(end);
	}

}
