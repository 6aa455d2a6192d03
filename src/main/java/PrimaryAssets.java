/**
 * A shared asset entry number, 0 until it is assigned.
 */
final class PrimaryAssets {
   static int entry;
}
