// The frame could not be shown on the canvas.
final class RenderException extends Exception {
}
