// One tile of an upper layer (1 to 3) of a map area, queued in its 64x64 block.
final class TileLayer extends LinkedEntry {
   int localX;
   int localY;
   int color;
   int packedType;
   int shade;
   short[] shapeIds;
   byte[] shapeRot;

   // color starts as the underlay id and becomes the blended ARGB; packedType is the overlay id, shade the shape byte.
   TileLayer(int localX, int localY, int underlay, int overlay, int shape, short[] locIds, byte[] locRotations) {
      this.localX = localX;
      this.localY = localY;
      this.color = underlay;
      this.packedType = overlay;
      this.shade = shape;
      this.shapeIds = locIds;
      this.shapeRot = locRotations;
   }
}
