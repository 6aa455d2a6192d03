// A texture's material, as the renderer hands it to the native library.
final class SpriteData2 {
   short originX;
   int frameCount;
   byte filter;
   byte wrap;
   int tileSize;
   boolean flipped;
   byte blendMode;
   byte layerIndex;
   byte colorMode;
   byte depthMode;
   boolean smooth;
   boolean clamp;
   boolean premultiplied;
   boolean tiled;
   boolean mirrored;
   byte alphaMode;
   boolean visible;
   boolean dirty;
   int paletteId;
}
