// The global forces registered, at most 32.
final class ActiveLocs {
   static int count;
}
