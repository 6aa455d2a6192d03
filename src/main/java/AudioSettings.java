/**
 * Channel reads this once, when it is built. Changing it later leaves open channels as they are.
 */
final class AudioSettings {
   // Mix buffers hold interleaved left/right frames when set, one int a frame otherwise.
   static boolean stereo;
}
