// The renderer's base; NativeRenderer2 draws through the native library.
abstract class BaseRenderer3 extends DrawTarget {
   // The live particle scenes.
   static NodeQueue scenes = new NodeQueue();
   RenderBackend backend;

   BaseRenderer3(RenderBackend backend) {
      super(0, 0);
      this.backend = backend;
   }
}
