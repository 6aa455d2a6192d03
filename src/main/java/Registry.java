// The entries by packed id (group << 16 | index); Check.load fills a group from the archive.
final class Registry {
   /**
    * 32768 groups, so group << 16 stays a positive int. A group's array stays null until filled.
    */
   static CacheEntry[][] entries = new CacheEntry[32768][];
   static Archive archive;
}
