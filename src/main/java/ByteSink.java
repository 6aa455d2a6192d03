/**
 * Reads counts, longs and byte values and writes byte regions; every call takes a byte argument.
 */
interface ByteSink {

    int readCount(byte check);

    long readLong(byte check);

    int readByteValue(byte check);

    void writeRegion(int offset, int length, byte[] data, byte check);

}
