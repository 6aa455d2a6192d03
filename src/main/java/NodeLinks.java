final class NodeLinks {
   // Links node into the queue that position sits in, just before position.
   static void insertBefore(LinkedEntry position, byte guard, LinkedEntry node) {
      // A node still linked elsewhere is taken out first, so it never sits in two queues at once.
      if(node.prevEntry != null) {
         node.unlink((byte)0);
      }

      node.prevEntry = position.prevEntry;
      node.nextEntry = position;
      // node's own links are set first, because its neighbours are reached through them.
      node.prevEntry.nextEntry = node;
      node.nextEntry.prevEntry = node;
   }
}
