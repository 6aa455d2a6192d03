// Type of TextureLoader.cacheSlot.
final class CacheSlot {
}
