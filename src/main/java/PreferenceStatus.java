final class PreferenceStatus {
   /**
    * A shared preference flag, false until some code sets it.
    */
   static boolean pending;
}
