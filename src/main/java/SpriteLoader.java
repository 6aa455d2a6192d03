final class SpriteLoader {
   // A map area's file: u16 archiveId, u8 loaded (0 or 1), s32 highlight, u8 section count, then each section's u8
   // level and u16 minX, minY, maxX, maxY, areaX, areaY (big-endian). The file id is the area's id.
   static final SpriteEntry load(Archive archive, int file, byte guard, int group) {
      BitReader data = new BitReader(archive.getFile(true, file, group));
      SpriteEntry entry = new SpriteEntry();
      entry.id = file;
      entry.archiveId = data.readUnsignedShort(-14795);
      // Any nonzero byte counts as shown.
      entry.loaded = data.readUnsignedByte(255) != 0;
      entry.highlight = data.readInt(0);
      // At most 255 sections. A count of 0 leaves an area that no point hits.
      entry.sections = new int[data.readUnsignedByte(255)][7];
      for(int[] section : entry.sections) {
         section[0] = data.readUnsignedByte(255);
         for(int i = 1; i < 7; ++i) {
            section[i] = data.readUnsignedShort(-14795);
         }
      }

      return entry;
   }
}
