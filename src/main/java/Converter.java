/**
 * An abstract step that turns one CacheEntry2 into another, taking a guard byte.
 */
abstract class Converter {
   abstract CacheEntry2 convert(byte guard, CacheEntry2 entry);
}
