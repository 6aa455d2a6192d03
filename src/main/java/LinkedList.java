/**
 * A circular doubly linked list around a sentinel node, walked by one stored cursor. add unlinks a
 * node from wherever it was and puts it just before the sentinel, at the tail. first points the
 * cursor at the head and next moves it on, returning null when it reaches the sentinel.
 */
final class LinkedList {
   ListNode sentinel = new ListNode();
   private ListNode cursor;

   LinkedList() {
      this.sentinel.next = this.sentinel;
      this.sentinel.prev = this.sentinel;
   }

   final void add(int guard, ListNode node) {
      ListOps.insertBefore(true, node, this.sentinel);
   }

   final ListNode first(int guard) {
      this.cursor = this.sentinel.next;
      return this.next((byte)0);
   }

   // The cursor moves on before the node is handed out, so the caller may unlink it.
   final ListNode next(byte guard) {
      ListNode node = this.cursor;
      if(node == this.sentinel) {
         // Once next has returned null, call first before calling next again, because next on a
         // null cursor throws.
         this.cursor = null;
         return null;
      } else {
         this.cursor = node.next;
         return node;
      }
   }

   final int count(int guard) {
      int count = 0;
      for(ListNode node = this.sentinel.next; node != this.sentinel; node = node.next) {
         ++count;
      }

      return count;
   }

   final void clear(int guard) {
      while(this.sentinel.next != this.sentinel) {
         this.sentinel.next.unlink(127);
      }
   }
}
