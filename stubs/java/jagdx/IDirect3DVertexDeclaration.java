// Stand-in for jagdx.IDirect3DVertexDeclaration, a Direct3D 9 vertex declaration of the jagdx binding (Windows only).
// It keeps the elements it was made from, as {stream, offset, type, method, usage, usageIndex}.
package jagdx;

public class IDirect3DVertexDeclaration {
   public final int[][] elements;

   IDirect3DVertexDeclaration(VertexElementCollection collection) {
      elements = collection.elements.toArray(new int[0][]);
   }
}
