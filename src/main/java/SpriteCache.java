final class SpriteCache {
   // The cursor marker frames: four of the first kind, then four of the second.
   static Canvas2[] sprites;
}
