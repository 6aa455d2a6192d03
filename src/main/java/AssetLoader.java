final class AssetLoader {
   // All layers of the blob.
   static byte[] createLayers(boolean unused, ImageBlobKeys keys, byte unused2) {
      // A new array, so the caller may change it without touching keys.data.
      return keys.data.clone();
   }
}
