/**
 * A circular doubly linked queue of LinkedEntry nodes around a self-linked sentinel; add appends
 * before the sentinel, which is the tail, and first then next walk it with a cursor kept one entry
 * ahead.
 */
final class NodeQueue {
   private final LinkedEntry sentinel = new LinkedEntry();
   private LinkedEntry cursor;

   NodeQueue() {
      this.sentinel.nextEntry = this.sentinel;
      this.sentinel.prevEntry = this.sentinel;
   }

   final void add(int guard, LinkedEntry entry) {
      NodeLinks.insertBefore(this.sentinel, (byte)0, entry);
   }

   final LinkedEntry head(int guard) {
      LinkedEntry entry = this.sentinel.nextEntry;
      // Reaching the sentinel means the queue is empty, so null comes back instead.
      return entry == this.sentinel ? null : entry;
   }

   final LinkedEntry first(int guard) {
      this.cursor = this.sentinel.nextEntry;
      return this.next(false);
   }

   // The cursor moves on before the entry is handed out, so the caller may unlink it.
   final LinkedEntry next(boolean guard) {
      LinkedEntry entry = this.cursor;
      if(entry == this.sentinel) {
         this.cursor = null;
         return null;
      } else {
         this.cursor = entry.nextEntry;
         return entry;
      }
   }

   final void clear(byte guard) {
      while(this.sentinel.nextEntry != this.sentinel) {
         this.sentinel.nextEntry.unlink((byte)0);
      }
   }
}
