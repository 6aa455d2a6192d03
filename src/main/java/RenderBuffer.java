/**
 * A type with no fields; its constructor takes a size argument.
 */
final class RenderBuffer {
   RenderBuffer(int size) {
   }
}
