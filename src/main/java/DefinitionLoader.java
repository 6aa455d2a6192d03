// Makes the force definitions that effects name by id; a force's type is held in ParticleTypes.all by its id.
final class DefinitionLoader {
   static final void load(int guard, int id) {
      // A second load of the same id keeps the first definition.
      if(Definitions.forceDefs.get(id, 0) == null) {
         ForceDef def = new ForceDef();
         def.typeIndex = id;
         Definitions.forceDefs.put(0, id, def);
      }
   }
}
