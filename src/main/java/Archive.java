import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

// A store of numbered groups of numbered files, kept in a folder: <root>/<group>/<file>. Groups and files may be
// named in an index file, <root>/names for groups and <root>/<group>/names for files, one "<id> <name>" a line
// (a bare "<id>" line names it "").
final class Archive {
   private final File root;

   Archive(File root) {
      this.root = root;
   }

   /**
    * Returns null when the file is missing, is not a plain file, or cannot be read.
    */
   final byte[] getFile(boolean guard, int file, int group) {
      try {
         File path = new File(new File(this.root, Integer.toString(group)), Integer.toString(file));
         return path.isFile() ? Files.readAllBytes(path.toPath()) : null;
      } catch (IOException e) {
         return null;
      }
   }

   // The only file of a group that holds one.
   final byte[] getSingleFile(int group, byte guard) {
      // Null when the group is missing or holds no file or several files.
      int[] files = this.listFiles(2, group);
      return files == null || files.length != 1 ? null : this.getFile(true, files[0], group);
   }

   // The file named fileName in the group, or null.
   final byte[] readFile(String fileName, int guard, int group) {
      int file = lookup(new File(new File(this.root, Integer.toString(group)), "names"), fileName);
      // lookup's -1 means the index names no such file.
      return file < 0 ? null : this.getFile(true, file, group);
   }

   final int findEntry(boolean guard, String name) {
      return lookup(new File(this.root, "names"), name);
   }

   final int[] listFiles(int guard, int group) {
      String[] names = new File(this.root, Integer.toString(group)).list();
      if(names == null) {
         return null;
      } else {
         // Only all-digit names count, so a group's "names" index is never listed as a file. The
         // ids are sorted ascending.
         return Arrays.stream(names).filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).sorted().toArray();
      }
   }

   final int getFileCount(byte guard, int group) {
      int[] files = this.listFiles(2, group);
      return files == null ? 0 : files.length;
   }

   // A folder holds every file at once, so there is nothing to fetch ahead.
   final void releaseEntry(int group, byte guard) {
   }

   final void requestEntry(int group, int guard, int file) {
   }

   /**
    * The first matching line wins. A missing or unreadable index gives -1, the same as no match.
    */
   private static int lookup(File index, String name) {
      try {
         if(index.isFile()) {
            for(String line : Files.readAllLines(index.toPath())) {
               int space = line.indexOf(' ');
               // A bare "<id>" line has the name "", so asking for "" finds the first such line.
               String entry = space < 0 ? "" : line.substring(space + 1);
               if(entry.equals(name)) {
                  return Integer.parseInt(space < 0 ? line.trim() : line.substring(0, space));
               }
            }
         }
      } catch (IOException e) {
      }

      return -1;
   }
}
