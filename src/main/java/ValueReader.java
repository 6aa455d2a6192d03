/**
 * Reads unsigned bytes, indices, ints, longs and chars, each taking an extra argument.
 */
interface ValueReader {

    int readUnsignedByte(int bits);

    int readIndex(int check);

    int readInt(int check);

    long readLong(int check);

    char readChar(byte check);

}
