// The elements of one vertex stream, in order.
final class VertexElementSet {
   private final VertexUsage[] usages;

   VertexElementSet(VertexUsage... usages) {
      // The varargs array is kept, not copied. getUsage throws on an index outside it.
      this.usages = usages;
   }

   int getCount(byte unused) {
      return usages.length;
   }

   VertexUsage getUsage(boolean unused, int index) {
      return usages[index];
   }
}
