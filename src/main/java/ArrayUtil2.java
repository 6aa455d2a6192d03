// The red, green and blue rows of the texture row last asked for; active tells the caller that the row is new and
// must be filled.
final class ArrayUtil2 {
   static boolean active;
   private static int cachedRow = -1;
   private static int[][] channels;

   static int[][] rows(int guard, int row) {
      // The rows are reused only for the same row at the same TextureConfig.size. A new row keeps
      // the arrays but their contents are stale until the caller refills them.
      active = channels == null || channels[0].length != TextureConfig.size || row != cachedRow;
      if(active) {
         if(channels == null || channels[0].length != TextureConfig.size) {
            channels = new int[3][TextureConfig.size];
         }

         cachedRow = row;
      }

      return channels;
   }
}
