// A timer on an AudioSourceQueue: nextDelay runs on the frame its delay runs out, and returns the frames to its next
// call, or a negative number to leave the queue.
abstract class TimedNode extends LinkedEntry {
   int delay;

   /**
    * Gets the queue it runs on, so it can register further nodes, as the timer in the tests does.
    */
   abstract int nextDelay(AudioSourceQueue queue);
}
