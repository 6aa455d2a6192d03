// Frees native peers: a finalizer queues its object, and the renderer's thread frees the queue with w(false).
final class NativeCleaner {
   /**
    * Guarded by its own lock, since finalizer threads and the renderer's thread both touch it.
    */
   private static final LinkedList queue = new LinkedList();
   private static int renderers;

   static void init(byte guard) {
      synchronized(queue) {
         ++renderers;
      }
   }

   /**
    * Called from finalizers, so it only queues the peer; run frees it later.
    */
   static void release(Instrument peer, byte guard) {
      InstrumentHolder holder = new InstrumentHolder();
      holder.instrument = peer;
      synchronized(queue) {
         queue.add(4, holder);
      }
   }

   static void run(int guard) {
      while(true) {
         InstrumentHolder holder;
         synchronized(queue) {
            holder = (InstrumentHolder)queue.first(1401);
            if(holder == null) {
               return;
            }

            // The holder is taken out under the lock and freed outside it, so a slow free does not
            // hold up finalizers queuing more.
            holder.unlink(127);
         }

         holder.instrument.w(false);
      }
   }

   // The last renderer gone frees what is left.
   static void shutdown(int guard) {
      synchronized(queue) {
         // Only the call that brings the count to 0 or below frees the queue.
         if(--renderers > 0) {
            return;
         }
      }

      run(guard);
   }
}
