// The force definitions by id (DefinitionLoader).
final class Definitions {
   /**
    * Buckets are picked by key & (size - 1), so 64 keeps every bucket in use.
    */
   static NodeCache forceDefs = new NodeCache(64);
}
