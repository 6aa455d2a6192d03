// Makes the first frame of a sprite sheet (IndexedSprite's layout) into an ARGB sprite of its full size.
final class CanvasDecoder {
   static Canvas2 decode(byte[] data, boolean flag) {
      IndexedSprite sprite = IndexedSprite.parseFrames(data)[0];
      int width = sprite.getPaddedWidth();
      // The stride is the padded width, because toArgb's rows are that wide. Only the first frame
      // is used.
      return Rendering.spriteConverter.createPrimitive(sprite.toArgb(), 0, width, width, sprite.getPaddedHeight(), flag);
   }
}
