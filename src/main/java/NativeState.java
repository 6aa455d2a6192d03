// Puts the native library's settings back when a renderer is disposed.
final class NativeState {
   static void reset(boolean first, boolean second, boolean clearSize) {
      NativeTuning.first = first;
      NativeTuning.second = second;
      // Without clearSize, size keeps what configure set.
      if(clearSize) {
         NativeTuning.size = 0;
      }
   }
}
