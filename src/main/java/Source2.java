/**
 * Two callbacks: one takes an EventNode and byte, the other a byte.
 */
interface Source2 {

    void handle(EventNode event, byte value);

    void flush(byte value);
}
