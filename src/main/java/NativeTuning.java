// The native library's settings, made when a renderer starts.
final class NativeTuning {
   static boolean first;
   static boolean second;
   static int size;

   static void configure(boolean first, boolean second, int size) {
      NativeTuning.first = first;
      NativeTuning.second = second;
      NativeTuning.size = size;
   }
}
