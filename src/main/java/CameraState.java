/**
 * Holds one shared int, value, which starts at zero.
 */
final class CameraState {
   static int value;
}
