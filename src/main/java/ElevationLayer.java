// The ground of one level.
abstract class ElevationLayer {
   abstract int getHeight(int guard, int z, int x);
}
