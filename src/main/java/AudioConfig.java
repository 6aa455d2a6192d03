// A 3D model held by the renderer (the name is the obfuscator's): its bounds, drawing, recolouring and copies.
abstract class AudioConfig {
   abstract int getMinX();

   abstract int getMaxX();

   abstract int getMinY();

   abstract int getMaxY();

   abstract int getMinZ();

   abstract void render(ImageSource matrix, int[] commands, int first, int second);

   abstract void recolor(short from, short to);

   abstract AudioConfig copy(byte slot, int flags, boolean copy);
}
