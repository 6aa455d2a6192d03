// Stand-in for jagdx.IDirect3DDevice, the jagdx binding's Direct3D 9 device (Windows only): Device.factory.
package jagdx;

public class IDirect3DDevice {
   public IDirect3DVertexDeclaration createDeclaration(VertexElementCollection elements, Object unused) {
      return new IDirect3DVertexDeclaration(elements);
   }
}
