/**
 * A list node carrying two ids, an index, an option, two flags and a model.
 */
final class CacheEntry4 extends ListNode {
   int id;
   int subId;
   int index;
   int option;
   boolean stale;
   boolean active;
   ModelInfo model;
}
