/**
 * One end of ScenePool's ring; the filled run starts here.
 */
final class ScenePoolHead {
   static int index;
}
