// The base of the fonts: one glyph drawn at a time, its index the char.
abstract class BaseRenderer2 {
   static boolean dirty;

   /**
    * Neither argument is stored here.
    */
   BaseRenderer2(DrawTarget renderer, FontData font) {
   }

   abstract void drawChar(char c, int x, int y, int color, boolean shadow, Batch mask, int maskX, int maskY);

   abstract void fa(char c, int x, int y, int color, boolean shadow);
}
