// What an NPC is: flags (bit 0: spawned from the region spawn tables), size in tiles, turn rate and facing (0-7).
final class NpcDefinition {
   int flags;
   /**
    * A definition with no size given covers one tile.
    */
   int size = 1;
   int turnRate;
   int direction;
}
