interface LookupTable {

   int lookupIndex(int key);

   ObjectEntry getEntry(int key);
}
