/**
 * Holds one shared static horizontalMode, which stays zero until assigned.
 */
final class LayoutState {
   static int horizontalMode;
}
