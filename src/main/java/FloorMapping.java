// A mapping (Vorbis mapping 0, one channel): which floor and residue each submap uses.
final class FloorMapping {
   int subCount = 1;
   int selected;
   int[] selectors;
   int[] residueIds;

   FloorMapping() {
      // The mapping type (16 bits) is read past unchecked.
      Bitstream.readBits(16);
      // When the flag is set, 4 bits give the submap count minus one, so 1 to 16 submaps.
      if(Bitstream.readBit() != 0) {
         this.subCount = Bitstream.readBits(4) + 1;
      }

      // coupling steps: with one channel their magnitude and angle take no bits
      if(Bitstream.readBit() != 0) {
         Bitstream.readBits(8);
      }

      // Two reserved bits.
      Bitstream.readBits(2);
      if(this.subCount > 1) {
         // The one channel's submap takes 4 bits; with a single submap it stays 0.
         this.selected = Bitstream.readBits(4);
      }

      this.selectors = new int[this.subCount];
      this.residueIds = new int[this.subCount];
      for(int i = 0; i < this.subCount; ++i) {
         // An unused byte comes before each submap's floor and residue numbers.
         Bitstream.readBits(8);
         this.selectors[i] = Bitstream.readBits(8);
         this.residueIds[i] = Bitstream.readBits(8);
      }
   }
}
