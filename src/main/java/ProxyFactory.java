/**
 * Returns null when disabled; otherwise returns an ExtendedPacket built from the source's id,
 * payload and length.
 */
final class ProxyFactory extends BaseFilter {
    final Packet createWrapper(boolean enabled, Packet source) {
        try {
            if (!enabled) {
                return null;
            }
            return new ExtendedPacket(source.id, source.payload((byte) 127), source.length);
        } catch (RuntimeException ex) {
            throw ex;
        }
    }
}
