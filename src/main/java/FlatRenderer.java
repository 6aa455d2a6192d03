// Without depth sorting, entities are drawn in the order they come.
final class FlatRenderer {
   static final void submit(SceneEntity entity, WindowState window) {
      window.entities.add(0, entity);
   }
}
