/**
 * Shared RenderTarget array, null until some code assigns it.
 */
final class RenderTargets {
   static RenderTarget[] targets;
}
