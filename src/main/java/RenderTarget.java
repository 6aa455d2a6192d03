// A target that frame sequences are written into: the frame shown and the state of the sequence.
final class RenderTarget {
   int frameLow;
   int frameId;
   int frameHigh;
   private final RenderState state;

   RenderTarget(int capacity) {
      this.state = new RenderState(capacity);
   }

   final void setFrame(byte guard, int low, int id, int high) {
      this.frameLow = low;
      this.frameId = id;
      this.frameHigh = high;
   }

   final RenderState getState(int guard) {
      // Returns its own state object, so changes show in this target.
      return this.state;
   }
}
