/**
 * size is not final, so any class may reassign it.
 */
final class TextureConfig {
   // The width of the textures made, as TextureLoader's 128 by 128 tiles.
   static int size = 128;
}
