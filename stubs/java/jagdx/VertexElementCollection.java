// Stand-in for jagdx.VertexElementCollection, the jagdx binding's D3DVERTEXELEMENT9 array builder (Windows only).
// It records each element as {stream, offset, type, method, usage, usageIndex}, like D3DVERTEXELEMENT9.
package jagdx;

import java.util.ArrayList;
import java.util.List;

public class VertexElementCollection {
   final List<int[]> elements = new ArrayList<>();

   public VertexElementCollection(long device) {
   }

   public void addElement(int stream, int type, int method, int usage, int usageIndex, int offset) {
      elements.add(new int[] {stream, offset, type, method, usage, usageIndex});
   }

   // Ends the array with D3DDECL_END: stream 0xFF, type D3DDECLTYPE_UNUSED (17).
   public void finish() {
      elements.add(new int[] {0xFF, 0, 17, 0, 0, 0});
   }
}
