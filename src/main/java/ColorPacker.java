final class ColorPacker {
   // Scales the lightness of a 16-bit HSL colour by scale / 128.
   static final int scaleLightness(int scale, int guard, int hsl) {
      // Hue and saturation bits are kept. Example: lightness 100 at scale 64 gives 50.
      return hsl & 0xff80 | (hsl & 0x7f) * scale >> 7;
   }
}
