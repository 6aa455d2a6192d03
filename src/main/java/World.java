// The textures the map's overlays may name.
final class World {
   private final Material[] materials;

   World(Material[] materials) {
      this.materials = materials;
   }

   final Material getMaterial(int id, int guard) {
      // No bounds check, so an id outside the array throws ArrayIndexOutOfBoundsException.
      return this.materials[id];
   }
}
