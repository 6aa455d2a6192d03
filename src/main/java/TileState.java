/**
 * Holds one static int plane, zero until assigned.
 */
final class TileState {
   static int plane;
}
