/**
 * Builds a set of textures for a GameContext in one of two layouts, chosen by the context's
 * legacyMode flag. Without the flag, two arrays of sixteen separate 128 by 128 Texture2D tiles are
 * filled from DataLoader slices. With it, two 16-layer TextureArrays come from AssetLoader, plus a
 * colorBuffer made through applyFilter when a capability check passes. The fields of the unused
 * layout stay null, so callers must check legacyMode, and colorBuffer can be null in either
 * layout. resetStatics clears the class-wide structures that the static block sets up.
 */
final class TextureLoader {
   TextureArray colorBuffer;
   Texture2D[] secondaryTiles;
   static LinkedList lookupTable;
   TextureArray baseMap;
   static LruCache contextKey;
   Texture2D[] primaryTiles;
   TextureArray overlayMap;
   boolean legacyMode;
   static CacheSlot cacheSlot;
   private static final String[] errorMessages = {decodeChars(prepareChars("")), decodeChars(prepareChars("")),
         decodeChars(prepareChars("")), decodeChars(prepareChars(""))};

   static
   {
      lookupTable = new LinkedList();
      contextKey = new LruCache(114, -1);
   }

   TextureLoader(GameContext context) {
      // Every texture field starts null, and the branch below fills only the fields of its own
      // layout.
      this.primaryTiles = null;
      this.secondaryTiles = null;
      this.baseMap = null;
      this.overlayMap = null;
      this.colorBuffer = null;

      try {
         // A null context throws NullPointerException here, and the catch wraps it with the
         // message chosen for a null context.
         this.legacyMode = context.legacyMode;
         ContextSetup.prepare(context, (byte)77);
         if(!this.legacyMode) {
            this.primaryTiles = new Texture2D[16];

            for(int tile = 0; tile < 16; ++tile) {
               // Slice offsets step by 32768 per tile: tile 0 starts at 0, tile 1 at 32768 and
               // tile 15 at 491520.
               byte[] data = DataLoader.createTile(2 * (128 * tile * 128), ImageBlobKeys.baseKeys, 32768, true);
               this.primaryTiles[tile] = new Texture2D(context, 3553, 6410, 128, 128, true, data, 6410, false);
            }

            this.secondaryTiles = new Texture2D[16];

            for(int tile = 0; tile < 16; ++tile) {
               // Uses the same offsets as the primary tiles, written as 128 * (128 * tile) * 2,
               // but takes the data from the overlay keys.
               byte[] data = DataLoader.createTile(128 * (128 * tile) * 2, OverlayBlobKeys.overlayKeys, 32768, true);
               this.secondaryTiles[tile] = new Texture2D(context, 3553, 6410, 128, 128, true, data, 6410, false);
            }
         } else {
            byte[] baseData = AssetLoader.createLayers(false, ImageBlobKeys.baseKeys, (byte)24);
            this.baseMap = new TextureArray(context, 6410, 128, 128, 16, baseData, 6410);
            byte[] overlayData = AssetLoader.createLayers(false, OverlayBlobKeys.overlayKeys, (byte)24);
            this.overlayMap = new TextureArray(context, 6410, 128, 128, 16, overlayData, 6410);
            GlCapabilities capabilities = context.capabilities;
            // colorBuffer is built only when this check passes; otherwise it stays null.
            if(capabilities.isSupported(35632)) {
               byte[] colorData = AssetLoader.createLayers(false, ColorBlobKeys.colorKeys, (byte)24);
               this.colorBuffer = new TextureArray(context, 6408, 128, 128, 16);
               TextureArray source = new TextureArray(context, 6409, 128, 128, 16, colorData, 6409);
               // On a true result finish is called on colorBuffer. On false it is deleted and set
               // to null, so no half-built buffer stays in the field.
               if(capabilities.applyFilter(2.0F, this.colorBuffer, source, 5889)) {
                  this.colorBuffer.finish((byte)-118);
               } else {
                  this.colorBuffer.delete(101);
                  this.colorBuffer = null;
               }

               // The source array serves only as input to applyFilter and is deleted whichever way
               // the filter went.
               source.delete(104);
            }
         }

      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, new StringBuffer(errorMessages[3])
               .append(context != null ? errorMessages[2] : errorMessages[1]).append(')').toString());
      }
   }

   public static void resetStatics(byte value) {
      try {
         contextKey = null;
         lookupTable = null;
         // Divides by zero for arguments from 2 to 94.
         int check = -74 % ((48 - value) / 47);
         // If the division above throws, contextKey and lookupTable are already null but cacheSlot
         // keeps its value, because it is assigned after the division.
         cacheSlot = null;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrap(e, new StringBuffer(errorMessages[0]).append(value).append(')').toString());
      }
   }

   private static char[] prepareChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         // Only a one-character array gets this XOR; arrays of any other length pass through
         // unchanged.
         chars[0] ^= 0x6c;
      }
      return chars;
   }

   private static String decodeChars(char[] chars) {
      for(int index = 0; index < chars.length; ++index) {
         int key;
         // The key cycles by position mod 5, and the result is interned.
         switch(index % 5) {
         case 0:
            key = 12;
            break;
         case 1:
            key = 45;
            break;
         case 2:
            key = 77;
            break;
         case 3:
            key = 21;
            break;
         default:
            key = 108;
            break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      return new String(chars).intern();
   }
}
