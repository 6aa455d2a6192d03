/**
 * Holds one shared static boolean switch, which stays false until set.
 */
final class DebugFlag {
   static boolean enabled;
}
