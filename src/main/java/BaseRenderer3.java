// The renderer's base; NativeRenderer2 draws through the native library.
abstract class BaseRenderer3 extends DrawTarget {
   // The live particle scenes.
   static NodeQueue scenes = new NodeQueue();
   RenderBackend backend;

   BaseRenderer3(RenderBackend backend) {
      // Zero-sized, because drawing goes through the backend.
      super(0, 0);
      this.backend = backend;
   }

   final void cleanup(int guard) {
      // Any later call that uses backend finds null.
      this.backend = null;
   }

   // Sprites: from ARGB pixels, and a copy of a region of the frame.
   abstract Canvas2 createPrimitive(int[] pixels, int offset, int stride, int width, int height, boolean flag);

   abstract Canvas2 createPrimitiveFlagged(int x, int y, int width, int height, boolean flag);

   // The current matrix (the camera's while a scene is drawn) and the default one.
   abstract ImageSource getTexture();

   abstract ImageSource getDefaultTexture();

   abstract void setTexture(ImageSource matrix);

   abstract AudioConfig createModel(RasterSpan mesh, int flags, int shading, int ambient, int contrast);

   // Projects a point to the screen: out = x, y, depth.
   abstract void H(int x, int y, int z, int[] out);

   // The clip rectangle as x, y, right, bottom; KA sets it.
   abstract void K(int[] clip);

   /**
    * Takes the clip in the same x, y, right, bottom layout that K reports.
    */
   abstract void KA(int x, int y, int right, int bottom);

   abstract int[] Y();

   abstract void setViewport(int x, int y, int width, int height);

   // The far plane's depth.
   abstract int E();

   // Clears the depth buffer.
   abstract void pa();

   /**
    * mode selects how color is combined with the frame.
    */
   abstract void aa(int x, int y, int width, int height, int color, int mode);

   abstract void xa(float ambient);

   abstract void ZA(int color, float diffuse, float specular, float x, float y, float z);
}
