final class FrameStamp {
   static int current;
}
