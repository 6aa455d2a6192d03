/**
 * Declares a lookup that returns an LruCache for an int id.
 */
interface FrameProvider {
   LruCache getFrame(int id);
}
