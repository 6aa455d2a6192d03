class ErrorReporter {
   // Logs an error that was caught and not rethrown.
   static void report(String message, Throwable error, byte guard) {
      System.err.println(message == null ? String.valueOf(error) : message + ' ' + error);
      if(error != null) {
         error.printStackTrace();
      }
   }
}
