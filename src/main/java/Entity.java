// What the renderer draws of a particle: position (world units << 12), ARGB colour, spin and texture phase.
// It sits in its emitter's queue (LinkedEntry links) and in the scene's draw list (ListNode links).
class Entity extends LinkedEntry {
   int posX;
   int posY;
   int posZ;
   int color;
   int spin;
   int phase;
   boolean visible;
   long spawnTime;
}
