// One tile of an upper layer (1 to 3) of a map area, queued in its 64x64 block.
final class TileLayer extends LinkedEntry {
   int localX;
   int localY;
   int color;
   int overlay;
   int shape;
   /**
    * The two arrays are stored as given, not copied, so they stay shared with the caller.
    */
   short[] locIds;
   byte[] locRotations;

   // color starts as the underlay id and becomes the blended ARGB.
   TileLayer(int localX, int localY, int underlay, int overlay, int shape, short[] locIds, byte[] locRotations) {
      this.localX = localX;
      this.localY = localY;
      this.color = underlay;
      this.overlay = overlay;
      this.shape = shape;
      this.locIds = locIds;
      this.locRotations = locRotations;
   }
}
