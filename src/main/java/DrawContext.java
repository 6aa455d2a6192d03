/**
 * An empty class that NativeLayer.drawModel takes as its drawing context.
 */
final class DrawContext {
}
