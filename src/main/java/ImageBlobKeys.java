// A blob of texture layers (128x128, 16 of them) and the holder of the base layers' blob.
// The data is not in the project: each blob is a blank placeholder of its size.
final class ImageBlobKeys {
   static ImageBlobKeys baseKeys = new ImageBlobKeys(128 * 128 * 16 * 2);
   final byte[] data;

   ImageBlobKeys(int size) {
      data = new byte[size];
   }
}
