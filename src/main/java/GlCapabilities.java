// What the GL context offers: the features (GL enums) it supports, and the filter pass it runs on textures.
final class GlCapabilities {
   private final int[] supported;

   GlCapabilities(int... supported) {
      this.supported = supported;
   }

   /**
    * An empty list supports nothing.
    */
   boolean isSupported(int feature) {
      for(int f : supported) {
         if(f == feature) {
            return true;
         }
      }
      return false;
   }

   // Fills the RGBA texture dst from the luminance texture src: grey = luminance * gain (at most 255), opaque.
   // The pass renders into dst, so it fails without framebuffer objects (GL_FRAMEBUFFER, 36160).
   boolean applyFilter(float gain, TextureArray dst, TextureArray src, int unused) {
      if(!isSupported(36160)) {
         return false;
      }
      // dst must hold 4 texels for each src texel. Luminance 200 at gain 1.5 gives 255 (300
      // clamped); 100 gives 150.
      for(int i = 0; i < src.texels.length; ++i) {
         byte grey = (byte) Math.min(255, (int) ((src.texels[i] & 0xFF) * gain));
         dst.texels[4 * i] = dst.texels[4 * i + 1] = dst.texels[4 * i + 2] = grey;
         dst.texels[4 * i + 3] = (byte) 255;
      }
      return true;
   }
}
