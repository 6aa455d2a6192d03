import java.util.HashMap;

// The sprites made from archive files, by file id.
final class ModelCaches {
   static ModelCaches canvasCache = new ModelCaches();
   private final HashMap<Long, Object> entries = new HashMap<>();

   final Object get(int guard, long key) {
      // Returns null both for an absent key and for a stored null.
      return this.entries.get(key);
   }

   final void put(Object value, long key, byte guard) {
      this.entries.put(key, value);
   }
}
