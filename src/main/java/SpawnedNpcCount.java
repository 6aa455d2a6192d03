/**
 * Shared count of spawned NPCs, 0 until some code updates it.
 */
final class SpawnedNpcCount {
   static int value;
}
