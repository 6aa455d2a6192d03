/**
 * Maps an integer key to an index or to a CacheEntry.
 */
interface LookupTable {

   int lookupIndex(int key);

   CacheEntry getEntry(int key);
}
