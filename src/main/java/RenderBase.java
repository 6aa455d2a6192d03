abstract class RenderBase {

   private static final String[] messages = {decode(decode("")), decode(decode(""))};
   static Song loader;
   static LruCache cache;
   abstract void render(float amount, int first, float factor, int second, int third, int fourth, float ratio, int fifth, int sixth, float[] values, float extra);

   static float scale = 1.0F;

   static {
      cache = new LruCache(41, 4);
   }


   public static void reset(byte guard) {
      try {
         cache = null;
         loader = null;
         // Throws ArithmeticException for some arguments.
         int unused = -11 / ((-40 - guard) / 36);
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[1] + guard + ')');
      }
   }

   public RenderBase() {}

   static final void drawCursor(int first, int second, int third, byte guard, int fourth) {
      try {
         ++counter;
         // Throws ArithmeticException for some arguments.
         int unused = 20 / ((guard - -59) / 61);
         int x = CursorX.value;
         int y = CursorY.value;
         if(DebugFlag.enabled) {
            x += RandomSource.nextInt(61);
            y += RandomSource.nextInt(61);
         }

         if(~TileData2.index == -2) {
            Canvas2 sprite = SpriteCache.sprites[InputState.mouseX / 100];
            sprite.drawPoint(x - 8, -8 + y);
            Draw2D.drawRect(-8 + y + sprite.getHeight(), -8 + x, sprite.getWidth() + (-8 + x), y - 8, false);
         }

         if(TileData2.index == 2) {
            Canvas2 sprite = SpriteCache.sprites[InputState.mouseX / 100 + 4];
            sprite.drawPoint(x - 8, -8 + y);
            Draw2D.drawRect(sprite.getHeight() - 8 + y, -8 + x, x - 8 - -sprite.getWidth(), y - 8, false);
         }

         ViewUpdater.update((byte)-39);
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, messages[0] + first + ',' + second + ',' + third + ',' + guard + ',' + fourth + ')');
      }
   }

   static int counter = 0;

   // Masks the first character of one-character strings.
   private static char[] decode(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 56);
      }

      return chars;
   }

   // Reverses the XOR string masking with a five-character key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         chars[i] = (char)(chars[i] ^ "O\u000e\u007f08".charAt(i % 5));
      }

      return (new String(chars)).intern();
   }
}
