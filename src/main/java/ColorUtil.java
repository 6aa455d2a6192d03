final class ColorUtil {
   // Hue, saturation and lightness (0-255 each) packed into 16-bit HSL: 6 bits hue, 3 saturation, 7 lightness.
   static final int hsl(int hue, int saturation, int guard, int lightness) {
      // Low bits are dropped: hue / 4, saturation / 32, lightness / 2. All 255s give 0xFFFF.
      return (hue >> 2) << 10 | (saturation >> 5) << 7 | lightness >> 1;
   }
}
