// The camera's projection: [2] scales view depths.
final class Projection {
   static int[] factors = new int[3];
}
