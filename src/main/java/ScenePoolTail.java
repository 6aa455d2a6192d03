/**
 * The other end of ScenePool's ring; the filled run ends here.
 */
final class ScenePoolTail {
   static int index;
}
