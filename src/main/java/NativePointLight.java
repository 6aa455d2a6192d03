/**
 * An immutable point light: its position, radius, colour and intensity are fixed when it is made.
 * Each getter ignores its guard argument and returns its field unchanged, with no change of units
 * and no packing of the colour.
 */
final class NativePointLight extends PointLight {
   private final int x;
   private final int y;
   private final int z;
   private final int radius;
   private final int color;
   private final float intensity;

   NativePointLight(int x, int y, int z, int radius, int color, float intensity) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.radius = radius;
      this.color = color;
      this.intensity = intensity;
   }

   final int getX(int guard) {
      return this.x;
   }

   final int getY(byte guard) {
      return this.y;
   }

   final int getZ(byte guard) {
      return this.z;
   }

   final int getRadius(int guard) {
      return this.radius;
   }

   final int getColor(int guard) {
      return this.color;
   }

   final float getIntensity(int guard) {
      return this.intensity;
   }
}
