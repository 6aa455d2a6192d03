// The overlay definitions of the map, and the one that colours the space around the map's data.
final class MapRegion {
   private final MapTile[] tiles;
   int size;
   int baseColor;

   MapRegion(MapTile[] tiles, int baseColor) {
      this.tiles = tiles;
      this.size = tiles.length;
      this.baseColor = baseColor;
   }

   final MapTile getTile(int id, byte guard) {
      return this.tiles[id];
   }
}
