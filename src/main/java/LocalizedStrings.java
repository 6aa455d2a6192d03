// A text in each language, by Settings.language; a language without its own takes the first.
final class LocalizedStrings {
   // The units of the shortened numbers: millions and thousands.
   static LocalizedStrings largeUnit = new LocalizedStrings("M");
   static LocalizedStrings smallUnit = new LocalizedStrings("K");
   private final String[] texts;

   LocalizedStrings(String... texts) {
      this.texts = texts;
   }

   final String get(int guard, int language) {
      // A language out of range falls back to texts[0], so smallUnit gives "K" for any language.
      // Empty texts throws.
      return this.texts[language >= 0 && language < this.texts.length ? language : 0];
   }
}
