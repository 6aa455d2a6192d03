// The first tile of the scene, in map tiles.
final class OriginY {
   static int value;
}
