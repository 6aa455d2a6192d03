/**
 * Holds a single shared LinkedList, created when the class loads.
 */
final class CacheStore {
   static LinkedList entries = new LinkedList();
}
