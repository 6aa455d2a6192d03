/**
 * loader is a static field, null until something assigns it.
 */
final class Textures {
   // The texture source.
   static RenderBackend loader;
}
