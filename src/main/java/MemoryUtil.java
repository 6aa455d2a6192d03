final class MemoryUtil {
   // Asks the VM to collect what the caller has just let go.
   static final void trim(boolean guard, boolean collect, int guard2) {
      if(collect) {
         // This is only a request; the VM may collect nothing.
         System.gc();
      }
   }
}
