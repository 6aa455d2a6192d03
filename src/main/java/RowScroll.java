/**
 * A shared row scroll offset, starting at 0.
 */
final class RowScroll {
   static int offset;
}
