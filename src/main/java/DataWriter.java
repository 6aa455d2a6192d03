/**
 * Declares a write-only sink for integer and byte values; nothing returns.
 */
interface DataWriter {

    void writeShort(int i);

    void writeInt(int i);

    void writeByte(byte b);

    void writeLength(int i);

    void writeId(int i);

    void writeFlag(byte b);
}
