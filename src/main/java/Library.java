// Loads the native renderer library. Its name is a hidden string, so the setting native.renderer names the file.
final class Library {
   static boolean verify(String name, int guard) {
      try {
         String path = System.getProperty("native.renderer");
         if(path != null) {
            // System.load takes an absolute path, and the name argument is then ignored.
            System.load(path);
         } else {
            System.loadLibrary(name);
         }

         return true;
      } catch (UnsatisfiedLinkError e) {
         return false;
      }
   }
}
