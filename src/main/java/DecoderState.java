// The state of one bzip2 decode.
final class DecoderState {
   int blockSize;
   int originPointer;
   int inUseCount;
   int runLength;
   int position;
   int used;
   int blockLength;
   int inputOffset;
   int outputOffset;
   int available;
   int liveBits;
   int bitBuffer;
   int totalIn;
   int totalOut;
   int lastByte;
   byte outputChar;
   byte[] input;
   byte[] output;
   /**
    * inUse16 marks which of the 16 runs of 16 byte values occur, and inUse marks each single byte
    * value.
    */
   boolean[] inUse16 = new boolean[16];
   boolean[] inUse = new boolean[256];
   byte[] symbolMap = new byte[256];
   /**
    * 18002 entries fit the most selectors a bzip2 block can have, one for each 50 symbols.
    */
   byte[] selectorMtf = new byte[18002];
   byte[] selectors = new byte[18002];
   /**
    * There are up to six Huffman tables, each over an alphabet of up to 258 symbols.
    */
   byte[][] codeLengths = new byte[6][258];
   int[][] limits = new int[6][258];
   int[][] bases = new int[6][258];
   int[][] perms = new int[6][258];
   int[] minLengths = new int[6];
   int[] counts = new int[256];
   byte[] mtfArray = new byte[4096];
   int[] mtfBase = new int[16];
   int[] cumulative = new int[257];
}
