/**
 * Declares lookups keyed by an int id: an availability test, an int value, a SpriteData2, and int
 * or float pixel arrays of given dimensions.
 */
interface RenderBackend {
   int[] getPixels(int width, int height, byte guard, int id, float brightness, boolean flag);
   
   boolean isAvailable(int id, int guard);
   
   int getValue(int id);
   
   int[] getScaledPixels(int width, int height, boolean flag, float brightness, int id, int guard);
   
   SpriteData2 getSprite(int id, int guard);
   
   float[] getFloatPixels(int id, boolean flag, int size, float factor, int width, int height);
}
