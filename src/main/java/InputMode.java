/**
 * Holds one shared static int, current, which stays zero until assigned.
 */
final class InputMode {
   static int current;
}
