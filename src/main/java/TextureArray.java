// A 2D texture array (depth layers); its texels are kept in Java, as the GL binding is absent.
final class TextureArray {
   final int width;
   final int height;
   final int depth;
   byte[] texels;

   TextureArray(GameContext context, int format, int width, int height, int depth, byte[] data, int dataFormat) {
      this.width = width;
      this.height = height;
      this.depth = depth;
      // A copy, so the caller's array and the texels never share storage.
      this.texels = data.clone();
   }

   TextureArray(GameContext context, int format, int width, int height, int depth) {
      // Zero-filled, sized width * height * depth * bytes per texel. For example, 4x4x2 of GL_RGBA
      // gives 128 bytes.
      this(context, format, width, height, depth, new byte[width * height * depth * texelSize(format)], format);
   }

   // Bytes a texel of GL_RGBA (6408), GL_LUMINANCE (6409) and GL_LUMINANCE_ALPHA (6410).
   private static int texelSize(int format) {
      return format == 6408 ? 4 : format == 6410 ? 2 : 1;
   }

   // The GL binding ended the render pass into the texture here; the Java texels are complete already.
   void finish(byte unused) {
   }

   void delete(int unused) {
      // The texels are gone after this, and any later read of them throws.
      texels = null;
   }
}
