// A node of NodeProcessor's queue: one owner's segments.
final class SegmentNode extends LinkedEntry {
   NodeOwner owner;
   Segment[] segments;
}
