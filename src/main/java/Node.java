/**
 * Abstract list node that adds a single int value to ListNode.
 */
abstract class Node extends ListNode {

	int value;

	public Node() {
	}
}
