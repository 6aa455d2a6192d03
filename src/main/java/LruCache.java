/**
 * Holds a static tileHeight; the constructor ignores both of its arguments.
 */
final class LruCache {
   static int tileHeight;

   LruCache(int id, int size) {
   }
}
