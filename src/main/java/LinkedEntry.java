// A list node with a second set of links, for the queues (NodeQueue) it sits in beside its ListNode list.
class LinkedEntry extends ListNode {
   LinkedEntry nextEntry;
   LinkedEntry prevEntry;

   final void unlink(byte guard) {
      // This follows the same rule on the queue links, and the ListNode links are left untouched.
      if(this.prevEntry != null) {
         this.prevEntry.nextEntry = this.nextEntry;
         this.nextEntry.prevEntry = this.prevEntry;
         this.nextEntry = null;
         this.prevEntry = null;
      }
   }
}
