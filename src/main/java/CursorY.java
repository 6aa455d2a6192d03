/**
 * Holds one shared static int, value, which stays zero until assigned.
 */
final class CursorY {
   static int value;
}
