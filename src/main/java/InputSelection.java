/**
 * Holds one shared static int, index, which stays zero until assigned.
 */
final class InputSelection {
   static int index;
}
