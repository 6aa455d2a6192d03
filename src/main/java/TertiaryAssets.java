/**
 * Holds one mutable static int, entry, which starts at zero.
 */
final class TertiaryAssets {
   static int entry;
}
