// The scene's NPCs (CacheEntry3) by index.
final class NpcTable {
   static NodeCache table = new NodeCache(1024);
}
