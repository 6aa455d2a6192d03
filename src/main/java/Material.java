// A texture as the map colours it: transparent ones are left out, color is its 16-bit HSL average.
final class Material {
   boolean transparent;
   int color;
}
