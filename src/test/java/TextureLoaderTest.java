/*
 * Tests how TextureLoader builds its texture sets from a GameContext, checking array sizes and
 * nulls rather than texel values. With legacyMode off it builds two arrays of tiles; with it on it
 * builds layered maps instead, and the RGBA colour buffer appears only in the case given both
 * feature numbers.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TextureLoaderTest {
   /**
    * The feature numbers go straight into GlCapabilities; the tests below use none, 35632 alone,
    * or 35632 with 36160.
    */
   private static GameContext context(boolean legacyMode, int... features) {
      GameContext context = new GameContext();
      context.legacyMode = legacyMode;
      context.capabilities = new GlCapabilities(features);
      return context;
   }

   @Test
   void buildsSixteenLuminanceAlphaTilesOfEachKind() {
      TextureLoader loader = new TextureLoader(context(false));
      // Each tile is 128 by 128 texels at two bytes per texel (luminance and alpha), so 32768
      // bytes.
      assertEquals(16, loader.primaryTiles.length);
      assertEquals(16, loader.secondaryTiles.length);
      Texture2D tile = loader.secondaryTiles[15];
      assertEquals(128, tile.width);
      assertEquals(128, tile.height);
      assertEquals(128 * 128 * 2, tile.texels.length);
      assertNull(loader.baseMap);
   }

   @Test
   void buildsLayerArraysAndFiltersTheColourLayersIntoRgba() {
      TextureLoader loader = new TextureLoader(context(true, 35632, 36160));
      assertNull(loader.primaryTiles);
      // Sixteen 128 by 128 layers at two bytes each: 16384 * 16 * 2 = 524288 bytes.
      assertEquals(128 * 128 * 16 * 2, loader.baseMap.texels.length);
      assertEquals(16, loader.overlayMap.depth);
      byte[] rgba = loader.colorBuffer.texels;
      // Four bytes per texel, twice the size of the luminance-alpha layers: 1048576 bytes.
      assertEquals(128 * 128 * 16 * 4, rgba.length);
      // blank luminance: black, opaque
      assertEquals(0, rgba[rgba.length - 2]);
      // The last byte is alpha; -1 is 0xFF read as a signed Java byte.
      assertEquals(-1, rgba[rgba.length - 1]);
   }

   @Test
   void dropsTheColourLayersWithoutShadersOrWhenTheFilterFails() {
      assertNull(new TextureLoader(context(true)).colorBuffer);
      TextureLoader loader = new TextureLoader(context(true, 35632));
      assertNull(loader.colorBuffer);
      // Without the colour buffer, the overlay map still keeps its two-byte luminance-alpha
      // texels.
      assertEquals(128 * 128 * 16 * 2, loader.overlayMap.texels.length);
   }
}
