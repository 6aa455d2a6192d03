// A 2D texture; its texels are kept in Java, as the GL binding is absent.
final class Texture2D {
   final int width;
   final int height;
   final byte[] texels;

   Texture2D(GameContext context, int target, int format, int width, int height, boolean mipmaps, byte[] data,
         int dataFormat, boolean unused) {
      this.width = width;
      this.height = height;
      // A copy, so later writes to the caller's data leave the texels unchanged.
      this.texels = data.clone();
   }
}
