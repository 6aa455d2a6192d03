// The indices of the scene's NPCs, NpcCount of them.
final class NpcIndices {
   /**
    * Fixed at 1024, so NpcCount can never usefully exceed 1024.
    */
   static int[] indices = new int[1024];
}
