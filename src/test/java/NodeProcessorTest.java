/*
 * Checks how NodeProcessor.process orders queued SegmentNodes and how flushAll hands them to
 * NodePool, a 300-slot array with nodeIndex as its count that emptyPool resets before each test.
 * queued walks the processor's list from its head through first and next.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NodeProcessorTest {
   @BeforeEach
   void emptyPool() {
      NodePool.nodes = new SegmentNode[300];
      NodePool.nodeIndex = 0;
   }

   private static NodeOwner owner(int priority) {
      NodeOwner owner = new NodeOwner();
      owner.priority = priority;
      return owner;
   }

   /**
    * Only the second segment's enabled flag is set; the first test shows a node made with false is
    * not queued and leaves the owner's queued node in place.
    */
   private static SegmentNode node(NodeOwner owner, boolean enabled) {
      SegmentNode node = new SegmentNode();
      node.owner = owner;
      Segment on = new Segment();
      on.enabled = enabled;
      node.segments = new Segment[] {new Segment(), on};
      return node;
   }

   private static List<SegmentNode> queued(NodeProcessor p) {
      List<SegmentNode> list = new ArrayList<>();
      for(LinkedEntry e = p.nodes.first(200); e != null; e = p.nodes.next(false)) {
         list.add((SegmentNode)e);
      }
      return list;
   }

   // Highest priority first, the newest first among equals; an active processor drops the owner's older node.
   @Test
   void processKeepsPriorityOrderAndReplacesTheOwnersNode() {
      NodeOwner a = owner(5), b = owner(5), c = owner(9);
      SegmentNode a1 = node(a, true), b1 = node(b, true), c1 = node(c, true), a2 = node(a, true);
      NodeProcessor active = new NodeProcessor(true);
      for(SegmentNode n : new SegmentNode[] {a1, b1, c1, a2, node(c, false)}) {
         active.process(n, 0);
      }
      // c1 leads with priority 9; between the priority 5 nodes, a2 is newer than b1, and a1 is
      // gone because a2 has the same owner.
      assertEquals(List.of(c1, a2, b1), queued(active));
      // The replaced node goes to the pool with its owner cleared.
      assertSame(a1, NodePool.nodes[0]);
      assertNull(a1.owner);
      assertEquals(1, NodePool.nodeIndex);

      NodeProcessor passive = new NodeProcessor(false);
      SegmentNode a3 = node(a, true), a4 = node(a, true);
      passive.process(a3, 0);
      passive.process(a4, 0);
      // A passive processor keeps both nodes of owner a, the newer first.
      assertEquals(List.of(a4, a3), queued(passive));
   }

   @Test
   void flushAllRecyclesEveryNodeUpToThePoolsCap() {
      NodeProcessor p = new NodeProcessor(false);
      // 301 nodes, one more than the pool can hold.
      for(int i = 0; i < 301; ++i) {
         p.process(node(owner(i), true), 0);
      }
      SegmentNode head = (SegmentNode)p.nodes.head(13263);
      p.flushAll((byte)26);
      assertNull(p.nodes.head(13263));
      // The head reaches the pool first, and the count stops at the 300-slot cap.
      assertSame(head, NodePool.nodes[0]);
      assertEquals(300, NodePool.nodeIndex);
   }
}
