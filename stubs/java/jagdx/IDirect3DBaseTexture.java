// Stand-in for jagdx.IDirect3DBaseTexture, the Direct3D 9 base texture of the jagdx binding (Windows only).
// The project uses it as a type only (TextureSource.createTexture).
package jagdx;

public class IDirect3DBaseTexture {
}
