final class ListOps {
   // Moves node to stand just before position, taking it out of wherever it was linked first.
   static void insertBefore(boolean guard, ListNode node, ListNode position) {
      // Unlinking first lets a node move within its own list. Placed before a sentinel, the node
      // lands at the tail.
      node.unlink(127);
      node.prev = position.prev;
      node.next = position;
      node.prev.next = node;
      position.prev = node;
   }
}
