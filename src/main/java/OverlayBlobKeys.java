final class OverlayBlobKeys {
   // luminance-alpha, 2 bytes a texel
   static ImageBlobKeys overlayKeys = new ImageBlobKeys(128 * 128 * 16 * 2);
}
