/**
 * Holds one shared static int, x, which stays zero until assigned.
 */
final class InputState2 {
   static int x;
}
