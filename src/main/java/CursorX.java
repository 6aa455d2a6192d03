/**
 * Holds one shared static int, value, which stays zero until assigned.
 */
final class CursorX {
   static int value;
}
