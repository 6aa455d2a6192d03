// A thing placed on the map: its id, its tile in the area and its place on screen.
final class SceneObject extends ListNode {
   int id;
   int worldX;
   int worldY;
   int screenX;
   int screenY;

   SceneObject(int id) {
      this.id = id;
   }
}
