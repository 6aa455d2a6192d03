// The NPC definitions by id.
final class NpcDefinitions {
   static NpcDefinitions loader = new NpcDefinitions();
   NpcDefinition[] definitions = new NpcDefinition[0];

   final NpcDefinition get(int id, int guard) {
      // An id outside the array throws ArrayIndexOutOfBoundsException.
      return this.definitions[id];
   }
}
