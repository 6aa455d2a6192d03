// The force definitions by id (DefinitionLoader).
final class Definitions {
   static NodeCache spriteDefs = new NodeCache(64);
}
