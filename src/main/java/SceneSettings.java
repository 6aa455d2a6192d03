/**
 * Shared depth-sorting switch, off until some code sets it.
 */
final class SceneSettings {
   static boolean depthSorting;
}
