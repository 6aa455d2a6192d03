// A transform matrix (the name is the obfuscator's); NativeSurface keeps it in the native library.
abstract class ImageSource {
   // Point transforms: x, y, z into out.
   abstract void copyPixels(int x, int y, int z, int[] out);

   abstract void writePixels(int x, int y, int z, int[] out);

   abstract void updateRegion(int x, int y, int z, int[] out);

   abstract void setData(int[] values);

   abstract void setFilter(int value);

   abstract void setColor(int value);

   abstract void setDepth(int value);

   abstract void setLayer(int value);

   abstract void setTint(int value);

   abstract void setScale(int value);

   // Translates by x, y, z.
   abstract void setOffset(int x, int y, int z);

   abstract void fill(int x, int y, int z);

   abstract void blit(int x0, int y0, int x1, int y1, int width, int height);

   abstract ImageSource copy();

   abstract void assign(ImageSource that);

   abstract void clear();
}
