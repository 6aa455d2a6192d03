interface FrameProvider {
   Frame getFrame(int id);
}
