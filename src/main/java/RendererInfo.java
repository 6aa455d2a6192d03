// What a renderer tells of itself: kind, vendor, version, device name, memory.
final class RendererInfo {
   final int kind;
   final String vendor;
   final int version;
   final String device;
   final long memory;

   RendererInfo(int kind, String vendor, int version, String device, long memory) {
      this.kind = kind;
      this.vendor = vendor;
      this.version = version;
      this.device = device;
      this.memory = memory;
   }
}
