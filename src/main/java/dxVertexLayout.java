/*
 * Builds a Direct3D vertex declaration from an array of VertexElementSet. Each set's array index
 * is passed as the element's first argument. Each usage in a set adds one element at a running
 * offset. The finished collection is handed to device.factory.createDeclaration.
 */
import jagdx.IDirect3DVertexDeclaration;
import jagdx.VertexElementCollection;

public class dxVertexLayout extends VertexLayoutBase {

   IDirect3DVertexDeclaration declaration;


   dxVertexLayout(Device device, VertexElementSet[] sets) {
      try {
         VertexElementCollection collection = new VertexElementCollection(device.nativeDevice);
         int slotIndex = 0;

         // offset restarts at zero for every set, while slotIndex keeps counting across sets.
         for(int i = 0; i < sets.length; ++i) {
            int offset = 0;
            VertexElementSet set = sets[i];

            for(int j = 0; j < set.getCount((byte)90); ++j) {
               VertexUsage usage = set.getUsage(true, j);
               if(usage == VertexUsage.POSITION) {
                  collection.addElement(i, 2, 0, 0, 0, offset);
               } else if(usage == VertexUsage.NORMAL) {
                  collection.addElement(i, 2, 0, 3, 0, offset);
               } else if(VertexUsage.DIFFUSE == usage) {
                  collection.addElement(i, 4, 0, 10, 0, offset);
               } else if(VertexUsage.TEXCOORD == usage) {
                  // TEXCOORD, BLEND_INDEX, TANGENT and BINORMAL share slotIndex, so each takes the
                  // next number. For example, two texcoords followed by a tangent get 0, 1 and 2.
                  collection.addElement(i, 0, 0, 5, slotIndex++, offset);
               } else if(usage == VertexUsage.BLEND_INDEX) {
                  collection.addElement(i, 1, 0, 5, slotIndex++, offset);
               } else if(VertexUsage.TANGENT == usage) {
                  collection.addElement(i, 2, 0, 5, slotIndex++, offset);
               } else if(usage == VertexUsage.BINORMAL) {
                  collection.addElement(i, 3, 0, 5, slotIndex++, offset);
               }

               // Every usage advances the offset by its size, even one matching no branch, so
               // later elements keep their positions.
               offset += usage.size;
            }
         }

         collection.finish();
         this.declaration = device.factory.createDeclaration(collection, null);
      } catch (RuntimeException e) {
         throw e;
      }
   }
}
