/**
 * Holds one static int width, zero until assigned.
 */
final class TileMetrics {
   static int width;
}
