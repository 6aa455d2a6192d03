/**
 * Holds one shared static record count, which stays zero until assigned.
 */
final class Counters {
   static int recordCount;
}
