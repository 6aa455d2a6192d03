/**
 * A Packet that adds nothing and passes its id, data and length up.
 */
final class ExtendedPacket extends Packet {
   ExtendedPacket(int id, byte[] data, int length) {
      super(id, data, length);
   }
}
