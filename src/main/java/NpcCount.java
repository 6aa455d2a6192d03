/**
 * How many entries of NpcIndices.indices are in use; one shared count.
 */
final class NpcCount {
   static int value;
}
