/**
 * Decodes one residue section of a Vorbis stream through the static Bitstream reader and its
 * codebooks. Construction reads the residue header in field-initializer order, then constructor
 * order, and builds a cascade table of books for each class and pass. decodeResidue zeroes the
 * output, then makes eight passes over the partitions. The first pass reads the partition classes
 * from the classbook, and every pass adds codebook vectors into each partition whose class has a
 * book for that pass.
 */
final class VorbisResidue {
   private int classifications;
   /**
    * Field initializers run in textual order before the constructor body, so this 16-bit type is
    * read first and begin, declared last, second; moving either declaration reorders the header
    * reads.
    */
   private int residueType = Bitstream.readBits(16);
   private int end;

   final void decodeResidue(float[] output, int length, boolean skip) {
      for(int i = 0; i < length; ++i) {
         output[i] = 0.0F;
      }

      if(!skip) {
         int classDimensions = Bitstream.codebooks[this.classbook].dimensions;
         // Partitions of dimension values between begin and end; e.g. begin 0, end 256 and
         // dimension 32 give 8.
         int partitionCount = (this.end - this.begin) / this.dimension;
         int[] classes = new int[partitionCount];

         for(int pass = 0; pass < 8; ++pass) {
            int partition = 0;

            while(partition < partitionCount) {
               if(pass == 0) {
                  // one classbook entry holds the classes of several partitions
                  int value = Bitstream.codebooks[this.classbook].readEntry();

                  // The entry is a number in base classifications whose most significant digit
                  // belongs to the first partition; e.g. 3 classes, 2 dimensions and value 7 give
                  // classes 2, then 1.
                  for(int j = classDimensions - 1; j >= 0; --j) {
                     if(partition + j < partitionCount) {
                        classes[partition + j] = value % this.classifications;
                     }

                     value /= this.classifications;
                  }
               }

               for(int j = 0; j < classDimensions; ++j) {
                  int classNumber = classes[partition];
                  // cascade is indexed by class * 8 + pass; -1 means this partition gets nothing
                  // in this pass.
                  int book = this.cascade[classNumber * 8 + pass];
                  if(book >= 0) {
                     int offset = this.begin + partition * this.dimension;
                     Codebook codebook = Bitstream.codebooks[book];
                     if(this.residueType == 0) {
                        // Type 0 interleaves: with dimension 8 and a 2-wide codebook, step is 4
                        // and the two elements of each vector land 4 apart.
                        int step = this.dimension / codebook.dimensions;

                        for(int k = 0; k < step; ++k) {
                           float[] vector = codebook.nextVector();

                           for(int m = 0; m < codebook.dimensions; ++m) {
                              output[offset + k + m * step] += vector[m];
                           }
                        }
                     } else {
                        // Any other type adds vector elements to consecutive positions in the
                        // partition.
                        int k = 0;

                        while(k < this.dimension) {
                           float[] vector = codebook.nextVector();

                           for(int m = 0; m < codebook.dimensions; ++m) {
                              output[offset + k] += vector[m];
                              ++k;
                           }
                        }
                     }
                  }

                  if(++partition >= partitionCount) {
                     break;
                  }
               }
            }
         }
      }
   }

   VorbisResidue() {
      this.end = Bitstream.readBits(24);
      this.dimension = Bitstream.readBits(24) + 1;
      this.classifications = Bitstream.readBits(6) + 1;
      this.classbook = Bitstream.readBits(8);
      int[] cascadeBits = new int[this.classifications];

      for(int i = 0; i < this.classifications; ++i) {
         int highBits = 0;
         // The low three bits are always present; a flag bit says whether five high bits follow,
         // giving an 8-bit pass mask per class.
         int lowBits = Bitstream.readBits(3);
         boolean hasHighBits = Bitstream.readBit() != 0;
         if(hasHighBits) {
            highBits = Bitstream.readBits(5);
         }

         cascadeBits[i] = highBits << 3 | lowBits;
      }

      this.cascade = new int[this.classifications * 8];

      for(int i = 0; i < this.classifications * 8; ++i) {
         // E.g. a mask of 21 (binary 10101) reads books for passes 0, 2 and 4 and stores -1 for
         // the other passes.
         this.cascade[i] = (cascadeBits[i >> 3] & 1 << (i & 7)) != 0?Bitstream.readBits(8):-1;
      }

   }

   private int begin = Bitstream.readBits(24);
   private int classbook;
   private int[] cascade;
   private int dimension;
}
