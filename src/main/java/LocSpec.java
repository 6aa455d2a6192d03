// What a scene's caller asks of a force point: its force type, point and push across the ground, and the
// ForceRegistry key a global force (mode 1) is filed under. A spec matches the loc made from it, or from its parent.
final class LocSpec {
   LocSpec parent;
   int config;
   ParticleType definition;
   int x;
   int y;
   int z;
   int dirX;
   int dirZ;

   final ParticleType getDefinition(byte guard) {
      return this.definition;
   }
}
