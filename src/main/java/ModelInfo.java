// Held by a CacheEntry4; nothing in this project reads into it.
final class ModelInfo {
}
