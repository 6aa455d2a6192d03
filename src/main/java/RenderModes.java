/**
 * The one RenderMode instance made at class load, shared by all readers.
 */
final class RenderModes {
   static RenderMode defaultMode = new RenderMode();
}
