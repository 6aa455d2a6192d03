/**
 * Holds one shared flag, applied, which is false until some code sets it.
 */
final class AdjustState {
   static boolean applied;
}
