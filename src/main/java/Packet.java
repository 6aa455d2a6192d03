// A packet: its id, its payload and the length of the payload in use.
class Packet {
   int id;
   int length;
   private final byte[] data;

   Packet(int id, byte[] data, int length) {
      this.id = id;
      this.data = data;
      this.length = length;
   }

   final byte[] payload(byte guard) {
      // Hands out the array itself, so writes through it change the packet.
      return this.data;
   }
}
