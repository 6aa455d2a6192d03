final class Preferences {
   // How many of PreferenceFlags.changed are set.
   static int changedCount;
}
