// A map area: the file of its tiles (archiveId), whether it is shown (loaded), the colour around its data (highlight,
// RGB, -1 = a checkerboard) and the world rectangles it covers, each {level, minX, minY, maxX, maxY, areaX, areaY}:
// world tile (minX, minY) is area tile (areaX, areaY).
final class SpriteEntry extends ListNode {
   int id;
   int archiveId;
   boolean loaded;
   int highlight;
   int[][] sections;

   // Whether world tile (x, y) lies in the area on any level.
   final boolean hitTest(int x, int guard, int y) {
      for(int[] section : this.sections) {
         // Bounds are inclusive, and section[0], the level, is not checked here.
         if(x >= section[1] && y >= section[2] && x <= section[3] && y <= section[4]) {
            return true;
         }
      }

      return false;
   }

   // The area tile of world tile (x, y) on a level, into out[1] and out[2]; false if the area does not hold it.
   final boolean project(int level, byte guard, int y, int x, int[] out) {
      for(int[] section : this.sections) {
         // The first matching section wins. Without sections, the result is always false.
         if(level == section[0] && x >= section[1] && y >= section[2] && x <= section[3] && y <= section[4]) {
            out[0] = level;
            // For example, section {0, 3200, 3200, 3263, 3263, 10, 20} maps world (3205, 3210) to
            // area (15, 30). out needs room for three values.
            out[1] = x - section[1] + section[5];
            out[2] = y - section[2] + section[6];
            return true;
         }
      }

      return false;
   }
}
