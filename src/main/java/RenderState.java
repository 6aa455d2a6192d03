// The entries of a frame sequence: value halves and kinds, entryCount of them in use.
final class RenderState {
   int entryCount;
   int[] highValues;
   int[] lowValues;
   byte[] entryTypes;

   RenderState(int capacity) {
      this.highValues = new int[capacity];
      this.lowValues = new int[capacity];
      this.entryTypes = new byte[capacity];
   }
}
