/**
 * Holds one shared static int, offset, which stays zero until assigned.
 */
final class ColumnScroll {
   static int offset;
}
