// The first tile of the scene, in map tiles.
final class OriginX {
   static int value;
}
