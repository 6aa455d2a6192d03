final class RenderOptions {
   // Sprites are made from the paletted frame rather than decoded to ARGB.
   static boolean altSprites;
}
