// A widget of a session's screen that draws a sprite, placed by its parent's anchors.
class SceneTask {
   GameSession parent;
   Canvas2 sprite;

   SceneTask(Archive archive, GameSession session) {
      this.parent = session;
   }
}
