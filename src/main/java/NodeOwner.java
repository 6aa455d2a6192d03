// What a SegmentNode belongs to; the higher its priority, the nearer the head of the queue its nodes sit.
final class NodeOwner {
   int priority;
}
