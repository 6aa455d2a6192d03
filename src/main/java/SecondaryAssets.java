/**
 * A shared secondary asset entry number, 0 until it is assigned.
 */
final class SecondaryAssets {
   static int entry;
}
