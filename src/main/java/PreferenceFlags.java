final class PreferenceFlags {
   /**
    * Which preferences changed; Preferences.changedCount counts the set entries.
    */
   static boolean[] changed;
}
