// One tile of one plane of the scene: the level it is drawn at and what stands on it.
final class TileColumn {
   /**
    * level starts equal to the plane, and the TileInfo fields start null.
    */
   int level;
   TileInfo ceiling;
   TileInfo wall;
   TileInfo wallDecoration;
   TileInfo groundDecoration;
   TileInfo info;
   LinkedNode entities;

   TileColumn(int plane) {
      this.level = plane;
   }
}
