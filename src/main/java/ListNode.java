/**
 * A doubly linked node with a key; unlink splices it out and does nothing if it is already
 * unlinked.
 */
class ListNode {
   ListNode next;
   ListNode prev;
   long key;

   final void unlink(int guard) {
      if(this.prev != null) {
         this.prev.next = this.next;
         this.next.prev = this.prev;
         this.next = null;
         this.prev = null;
      }
   }
}
