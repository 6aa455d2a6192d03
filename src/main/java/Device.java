import jagdx.IDirect3DDevice;

// The Direct3D device: its native handle and the jagdx device object that makes its resources.
final class Device {
   long nativeDevice;
   IDirect3DDevice factory;
}
