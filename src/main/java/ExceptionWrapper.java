// The unchecked exception that the caught errors are rethrown in, with the context of each frame they pass through.
final class ExceptionWrapper extends RuntimeException {
   private String context;

   private ExceptionWrapper(Throwable cause, String context) {
      super(cause);
      this.context = context;
   }

   /**
    * An ExceptionWrapper is not wrapped again. Its context gets this one appended and the same
    * object is returned, so wrap(wrap(e, "a"), "b") has the message "a b".
    */
   static RuntimeException wrap(Throwable cause, String context) {
      if(cause instanceof ExceptionWrapper) {
         ExceptionWrapper wrapper = (ExceptionWrapper)cause;
         wrapper.context = wrapper.context + ' ' + context;
         return wrapper;
      } else {
         return new ExceptionWrapper(cause, context);
      }
   }

   /**
    * This is only the context trail; the cause's own message comes from getCause().
    */
   public final String getMessage() {
      return this.context;
   }
}
