// Tiles are 1 << tileShift world units wide.
final class SceneConfig {
   /**
    * 1 << 9 gives 512 world units a tile.
    */
   static int tileShift = 9;
}
