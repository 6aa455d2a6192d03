// A non-player character of the scene.
final class Npc {
   int index;
   int spawnCycle;
   int turnRate;
   NpcDefinition definition;
   int size;
   int orientation;
   int x;
   int y;
   int plane;

   final void setDefinition(byte guard, NpcDefinition definition) {
      this.definition = definition;
   }

   final void setSize(byte guard, int size) {
      this.size = size;
   }

   final int getSize(byte guard) {
      return this.size;
   }

   final void setOrientation(int orientation, int unused, boolean guard) {
      this.orientation = orientation;
   }

   // Its point is the middle of the size x size tiles it stands on, from tile x, y.
   final void placeAt(int size, int y, int x, int guard, boolean unused, int plane) {
      // tileShift - 1 binds first, so this adds size half-tiles. With shift 9, tile 3 and size 1
      // give 1536 + 256 = 1792.
      this.x = (x << SceneConfig.tileShift) + (size << SceneConfig.tileShift - 1);
      this.y = (y << SceneConfig.tileShift) + (size << SceneConfig.tileShift - 1);
      this.plane = plane;
   }
}
