/**
 * Looks up FloorDef entries by id, straight from the array it was given.
 */
final class FloorDefs {
   private final FloorDef[] defs;

   FloorDefs(FloorDef[] defs) {
      this.defs = defs;
   }

   final FloorDef getFloorDef(boolean guard, int id) {
      return this.defs[id];
   }
}
