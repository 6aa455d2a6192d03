/**
 * Holds one shared static count, which stays zero until assigned.
 */
final class GridColumns {
   static int count;
}
