// A thing placed on a tile; its occluder, if it has one, hides the particles inside it.
final class TileInfo {
   Occluder occluder;

   /**
    * Returns occluder unchanged, null if none was set. The renderer is not used.
    */
   final Occluder getOccluder(int guard, BaseRenderer3 renderer) {
      return this.occluder;
   }
}
