// What a scene hands the renderer: its particles to draw.
final class SceneData {
   LinkedList entities = new LinkedList();
}
