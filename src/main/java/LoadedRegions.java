// The map regions (rx << 8 | ry) by slot; the slot is the low 6 bits of an NPC's index.
final class LoadedRegions {
   /**
    * Region (50, 53) is 12853, and NPC index 130 uses slot 2.
    */
   static int[] ids = new int[64];
}
