/**
 * Holds one shared static int, current, which stays zero until assigned.
 */
final class CycleCounter {
   static int current;
}
