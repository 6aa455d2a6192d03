/**
 * Fills, at class load, a table mapping each 16-bit HSL value to 24-bit RGB by the usual
 * HSL-to-RGB formula, one channel per call.
 */
final class Palette {
   // 16-bit HSL (6 bits hue, 3 saturation, 7 lightness) to RGB.
   static int[] palette = new int[65536];

   static {
      for(int i = 0; i < 65536; ++i) {
         // Hue and saturation take the middle of their bucket: hue bits 0 give 1/128.
         double hue = (i >> 10 & 63) / 64.0 + 1 / 128.0;
         double saturation = (i >> 7 & 7) / 8.0 + 1 / 16.0;
         double lightness = (i & 127) / 128.0;
         double q = lightness < 0.5 ? lightness * (1 + saturation) : lightness + saturation - lightness * saturation;
         double p = 2 * lightness - q;
         palette[i] = channel(p, q, hue + 1 / 3.0) << 16 | channel(p, q, hue) << 8 | channel(p, q, hue - 1 / 3.0);
      }
   }

   private static int channel(double p, double q, double hue) {
      hue -= Math.floor(hue);
      double value = hue < 1 / 6.0 ? p + (q - p) * 6 * hue : hue < 0.5 ? q : hue < 2 / 3.0 ? p + (q - p) * (2 / 3.0 - hue) * 6 : p;
      // A value of 1.0 gives 256, so it is clamped to 255.
      return (int)(value * 256) > 255 ? 255 : (int)(value * 256);
   }
}
