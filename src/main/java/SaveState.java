/**
 * Shared last-save time as a long, 0 until it is first set.
 */
final class SaveState {
   static long lastSaveTime;
}
