final class BzipBuffers {
   // The block being decoded: one int a byte, its symbol in the low 8 bits and the next position above.
   static int[] blockBuffer;
}
