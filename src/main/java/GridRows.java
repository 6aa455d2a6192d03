/**
 * Holds one shared static count, which stays zero until assigned.
 */
final class GridRows {
   static int count;
}
