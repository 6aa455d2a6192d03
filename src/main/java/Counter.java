/**
 * Holds one shared static int, value, which stays zero until assigned.
 */
final class Counter {
   static int value;
}
