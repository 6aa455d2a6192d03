// What one element of a vertex holds; size is its byte count (the Direct3D declaration type it is given).
final class VertexUsage {
   static final VertexUsage POSITION = new VertexUsage(12);
   static final VertexUsage NORMAL = new VertexUsage(12);
   static final VertexUsage DIFFUSE = new VertexUsage(4);
   static final VertexUsage TEXCOORD = new VertexUsage(4);
   /**
    * Compared by identity, so POSITION and NORMAL stay distinct despite equal sizes.
    */
   static final VertexUsage BLEND_INDEX = new VertexUsage(8);
   static final VertexUsage TANGENT = new VertexUsage(12);
   static final VertexUsage BINORMAL = new VertexUsage(16);
   final int size;

   /**
    * Private, so these seven constants are the only instances.
    */
   private VertexUsage(int size) {
      this.size = size;
   }
}
