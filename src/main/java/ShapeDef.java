// An outline drawn around a map object: points are x, y pairs in tiles from the object.
final class ShapeDef {
   int[] points;
   // the fill colour (ARGB) of the outlined area
   int fillColor;
   int edgeWidth;
   int edgeAlpha;
   int edgeColor;
   int[] colors;
   // colors[colorIdx[i]] is the colour of the edge from point i to the next
   byte[] colorIdx;
}
