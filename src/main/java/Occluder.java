// A box in world units that hides what is inside it.
final class Occluder {
   int minX;
   int maxX;
   int minY;
   int maxY;
   int minZ;
   int maxZ;

   final boolean contains(int y, int guard, int x, int z) {
      // All six bounds are inclusive. Note the parameter order: y comes first, then x and z.
      return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
   }
}
