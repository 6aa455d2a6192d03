// A force point of a scene, made from a LocSpec. It sits in its scene's loc list (ListNode links) and, for a
// global force, in ForceRegistry.nodes under its key (LinkedEntry links).
final class SceneLoc extends LinkedEntry {
   LocSpec source;
   ParticleType type;
   int x;
   int y;
   int z;
   int dirX;
   int dirZ;

   SceneLoc(LocSpec spec, Scene scene) {
      this.source = spec;
      this.refresh(0);
   }

   // Takes the spec's force and point again: its caller may have moved it.
   final void refresh(int guard) {
      this.type = this.source.definition;
      this.x = this.source.x;
      this.y = this.source.y;
      this.z = this.source.z;
      this.dirX = this.source.dirX;
      this.dirZ = this.source.dirZ;
   }

   final boolean isRegistered(int guard) {
      // A non-null prevEntry is the same test NodeLinks uses to see that a node is linked.
      return this.prevEntry != null;
   }

   final void unregister(int guard) {
      this.unlink((byte)0);
   }
}
