/**
 * Holds mesh vertex arrays, keys, offsets and header values, with no behaviour.
 */
final class MeshData {
   int[] vertexKeys;
   short[] xs;
   short[] ys;
   int[] keys;
   short[] zs;
   short count;
   short scale;
   short[] normals;
   byte flags;
   short[] uOffsets;
   short[] vOffsets;

   public MeshData() {
   }
}
