/**
 * Loc definitions by id; an id outside the array throws ArrayIndexOutOfBoundsException.
 */
final class ObjectDefs {
   private final ObjectDef[] defs;

   ObjectDefs(ObjectDef[] defs) {
      this.defs = defs;
   }

   final ObjectDef getObjectDef(int id, int guard) {
      return this.defs[id];
   }
}
