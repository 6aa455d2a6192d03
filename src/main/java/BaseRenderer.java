// A square ARGB image that texture operations read from: pixels row by row, dimension rows of width pixels.
class BaseRenderer {
   int[] pixels;
   int width;
   int dimension;

   final boolean isLoaded(int guard) {
      // Only pixels is checked. width and dimension are not.
      return this.pixels != null;
   }
}
