final class Check {
   // Fills the group's entries, one a file of the group in Registry.archive; false when the group is not there.
   static boolean load(int group, int guard) {
      int[] files = Registry.archive == null ? null : Registry.archive.listFiles(2, group);
      if(files == null) {
         return false;
      }

      // room for every 16-bit index, so that one past the group's last file reads as missing
      CacheEntry[] entries = new CacheEntry[0x10000];
      for(int file : files) {
         // A slot is null where the group has no such file. Its data is null when the read failed.
         entries[file] = new CacheEntry(Registry.archive.getFile(true, file, group));
      }

      // This replaces any entries loaded earlier for the group.
      Registry.entries[group] = entries;
      return true;
   }
}
