// The drawers of the layers, by layer id: each draws a variant of its layer into a render target.
abstract class LayerDrawers {
   static LayerDrawers[] drawers;

   abstract void draw(RenderTarget target, byte guard, int variant);
}
