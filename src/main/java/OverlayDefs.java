// The map icons, by id.
final class OverlayDefs {
   private final SpriteDef[] defs;

   OverlayDefs(SpriteDef[] defs) {
      this.defs = defs;
   }

   final SpriteDef getSpriteDef(int id, byte guard) {
      return this.defs[id];
   }
}
