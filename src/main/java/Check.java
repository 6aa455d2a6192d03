final class Check {
   // Fills the group's entries, one a file of the group in Registry.archive; false when the group is not there.
   static boolean load(int group, int guard) {
      int[] files = Registry.archive == null ? null : Registry.archive.listFiles(2, group);
      if(files == null) {
         return false;
      }

      CacheEntry[] entries = new CacheEntry[files.length == 0 ? 0 : files[files.length - 1] + 1];
      for(int file : files) {
         entries[file] = new CacheEntry(Registry.archive.getFile(true, file, group));
      }

      Registry.entries[group] = entries;
      return true;
   }
}
