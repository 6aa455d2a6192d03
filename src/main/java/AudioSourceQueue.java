/**
 * Mixes or skips audio for a list of AudioNodes while firing TimedNode callbacks at exact sample
 * positions. fillSamples and skip split each request at the next deadline and process every
 * registered node up to that point. They then ask the due TimedNode for its next delay and either
 * re-queue it or drop it. scheduleList stays sorted by delay, elapsed counts samples since the
 * last rebase, and nextDeadline caches the head's delay, or -1 when nothing is scheduled.
 * Registering, releasing, scheduling, size, skip and fillSamples lock the queue, and the due node
 * is also locked while its nextDelay runs.
 */
final class AudioSourceQueue extends AudioNode {
   private LinkedList nodeList;
   /**
    * TimedNodes in ascending delay order; equal delays keep their insertion order, because
    * insertSorted passes over entries with an equal delay.
    */
   private LinkedList scheduleList;
   /**
    * The head's delay, counted on the same scale as elapsed, or -1 when scheduleList is empty; it
    * is compared with elapsed plus the request length to find where to split.
    */
   private int nextDeadline;
   /**
    * Samples processed since consumeElapsed last subtracted it from every delay; schedule adds it
    * so that a new delay counts from the current position.
    */
   private int elapsed;

   public AudioSourceQueue() {
      this.nodeList = new LinkedList();
      this.scheduleList = new LinkedList();
      this.nextDeadline = -1;
      this.elapsed = 0;
   }

   final synchronized void releaseNode(AudioNode node) {
      node.unlink(127);
   }

   final synchronized void registerNode(AudioNode node) {
      this.nodeList.add(-47, node);
   }

   // node.nextDelay(this) is called once delay more frames have been mixed or skipped.
   final synchronized void schedule(TimedNode node, int delay) {
      node.delay = this.elapsed + delay;
      this.insertSorted(this.scheduleList.sentinel.next, node);
   }

   /**
    * Drops a node whose nextDelay was negative, then refreshes nextDeadline from the new head so
    * the loops stop waiting on the dropped node.
    */
   private final void unschedule(TimedNode node) {
      node.unlink(127);
      node.unlink((byte)0);
      ListNode first = this.scheduleList.sentinel.next;
      if(first == this.scheduleList.sentinel) {
         this.nextDeadline = -1;
      } else {
         this.nextDeadline = ((TimedNode)first).delay;
      }

   }

   final synchronized void skip(int samples) {
      while(true) {
         if(this.nextDeadline < 0) {
            this.advanceNodes(samples);
            break;
         }

         // The test is strictly less, so a request ending exactly on the deadline takes the
         // splitting path, fires the node and returns with samples at 0.
         if(this.elapsed + samples < this.nextDeadline) {
            this.elapsed += samples;
            this.advanceNodes(samples);
            break;
         }

         // Example: with elapsed 0, deadline 100 and 256 samples, nodes advance 100, the node
         // fires, and the remaining 156 samples go round the loop against the updated deadline.
         int step = this.nextDeadline - this.elapsed;
         this.advanceNodes(step);
         samples -= step;
         this.elapsed += step;
         // Rebasing sets elapsed to 0 and the due head's delay to 0, so the value from nextDelay
         // can be stored directly as a delay from now.
         this.consumeElapsed();
         TimedNode node = (TimedNode)this.scheduleList.first(1401);
         synchronized(node) {
            int delay = node.nextDelay(this);
            if(delay < 0) {
               node.delay = 0;
               this.unschedule(node);
            } else {
               node.delay = delay;
               // Searching from the node's successor is enough, because the node was the head and
               // every other delay is at least its own 0.
               this.insertSorted(node.next, node);
            }
         }

         if(samples == 0) {
            return;
         }
      }

   }

   final synchronized int size() {
      return this.nodeList.count(-59);
   }

   private final void advanceNodes(int samples) {
      // Every registered node is advanced by the same count, walked through nodeList's own first
      // and next calls.
      for(AudioNode node = (AudioNode)this.nodeList.first(1401); node != null; node = (AudioNode)this.nodeList.next((byte)-104)) {
         node.skip(samples);
      }

   }

   private final void consumeElapsed() {
      if(this.elapsed > 0) {
         for(TimedNode node = (TimedNode)this.scheduleList.first(1401); node != null; node = (TimedNode)this.scheduleList.next((byte)-109)) {
            node.delay -= this.elapsed;
         }

         this.nextDeadline -= this.elapsed;
         this.elapsed = 0;
      }

   }

   /**
    * getFirst and getNext walk nodeList with the same first and next calls the mix and skip loops
    * use, but without taking the queue's lock.
    */
   final AudioNode getFirst() {
      return (AudioNode)this.nodeList.first(1401);
   }

   final AudioNode getNext() {
      return (AudioNode)this.nodeList.next((byte)-118);
   }

   final int available() {
      return 0;
   }

   /**
    * Moves past every entry whose delay is at most node.delay and links node before the first
    * later one. It then re-reads nextDeadline from the head, since node may now be first.
    */
   private final void insertSorted(ListNode position, TimedNode node) {
      while(position != this.scheduleList.sentinel && ((TimedNode)position).delay <= node.delay) {
         position = position.next;
      }

      ListOps.insertBefore(true, node, position);
      this.nextDeadline = ((TimedNode)this.scheduleList.sentinel.next).delay;
   }

   private final void mixNodes(int[] buffer, int offset, int length) {
      for(AudioNode node = (AudioNode)this.nodeList.first(1401); node != null; node = (AudioNode)this.nodeList.next((byte)-126)) {
         node.fill(buffer, offset, length);
      }

   }

   final synchronized void fillSamples(int[] buffer, int offset, int length) {
      while(true) {
         if(this.nextDeadline < 0) {
            this.mixNodes(buffer, offset, length);
            break;
         }

         if(this.elapsed + length < this.nextDeadline) {
            this.elapsed += length;
            this.mixNodes(buffer, offset, length);
            break;
         }

         int step = this.nextDeadline - this.elapsed;
         // Each chunk is mixed at the running offset, so the buffer fills from offset to offset
         // plus length in order, with the callbacks run between chunks.
         this.mixNodes(buffer, offset, step);
         offset += step;
         length -= step;
         this.elapsed += step;
         this.consumeElapsed();
         TimedNode node = (TimedNode)this.scheduleList.first(1401);
         synchronized(node) {
            int delay = node.nextDelay(this);
            if(delay < 0) {
               node.delay = 0;
               this.unschedule(node);
            } else {
               node.delay = delay;
               this.insertSorted(node.next, node);
            }
         }

         if(length == 0) {
            return;
         }
      }

   }
}
