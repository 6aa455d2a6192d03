/**
 * 128 × 128 × 16 bytes is sixteen 128×128 layers.
 */
final class ColorBlobKeys {
   // luminance, 1 byte a texel
   static ImageBlobKeys colorKeys = new ImageBlobKeys(128 * 128 * 16);
}
