// A point light of the scene.
abstract class PointLight {
   abstract int getX(int guard);

   abstract int getY(byte guard);

   abstract int getZ(byte guard);

   abstract int getRadius(int guard);

   abstract int getColor(int guard);

   abstract float getIntensity(int guard);
}
