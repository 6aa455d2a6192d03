// A render mode a texture source is set to (TextureSource.setRenderState).
final class RenderMode {
}
