/*
 * Stands in for the render backend and records each texture request in log as its kind and id, so
 * tests can tell which ids were fetched and by which call. Pixel and scaled requests return width
 * × height texels of one colour, sprite requests return data with 0 to 3 frames, getValue returns
 * 0 and float pixels return null.
 */
import java.util.ArrayList;
import java.util.List;

// A texture source for the renderer tests: texture 0 is missing, id & 3 == 2 has two frames, texels are 0xff000000 | id.
final class RecordingBackend implements RenderBackend {
   /**
    * Only getSprite and texels add to it, in call order, and nothing here clears it.
    */
   final List<String> log = new ArrayList<>();

   public int[] getPixels(int width, int height, byte guard, int id, float brightness, boolean flag) {
      return this.texels("pixels", id, width * height);
   }

   public boolean isAvailable(int id, int guard) {
      return id != 0;
   }

   public int getValue(int id) {
      return 0;
   }

   public int[] getScaledPixels(int width, int height, boolean flag, float brightness, int id, int guard) {
      return this.texels("scaled", id, width * height);
   }

   public SpriteData2 getSprite(int id, int guard) {
      this.log.add("material " + id);
      SpriteData2 data = new SpriteData2();
      // The low two bits of the id give the frame count, 0 to 3.
      data.frameCount = id & 3;
      return data;
   }

   public float[] getFloatPixels(int id, boolean flag, int size, float brightness, int width, int height) {
      return null;
   }

   private int[] texels(String kind, int id, int size) {
      this.log.add(kind + " " + id);
      int[] texels = new int[size];
      java.util.Arrays.fill(texels, 0xff000000 | id);
      return texels;
   }
}
