/**
 * Shared smoothing value as a float, 0.0 until it is assigned.
 */
final class Smoothing {
   static float current;
}
