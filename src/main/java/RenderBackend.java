interface RenderBackend {
   int[] getPixels(int id, int size, byte mode, int option, float factor, boolean flag);
   
   boolean isAvailable(int id, int option);
   
   int getValue(int id);
   
   int[] getScaledPixels(int id, int size, boolean flag, float factor, int width, int height);
   
   SpriteData2 getSprite(int id, int option);
   
   float[] getFloatPixels(int id, boolean flag, int size, float factor, int width, int height);
}
