import jaclib.memory.Heap;

// The GL rendering context: which texture path it takes, what the GL offers, and the native heap for buffers.
final class GameContext {
   boolean legacyMode;
   GlCapabilities capabilities;
   Heap bufferHeap;
}
