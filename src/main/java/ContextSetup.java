final class ContextSetup {
   // The GL binding made the context current here; the Java textures (Texture2D, TextureArray) need no current context.
   static void prepare(GameContext context, byte unused) {
   }
}
