// The sort weight of a character: marks, digits and other signs by their code first, then the letters, each base letter
// followed by its marked forms (acute, grave, circumflex, ring, diaeresis, tilde, other), the small form of each before
// the capital; any other character after them all.
final class CharOrder {
   private static final String LETTERS = "a\u00e1\u00e0\u00e2\u00e5\u00e4\u00e3\u00e6bc\u00e7d\u00f0e\u00e9\u00e8\u00ea\u00ebfghi\u00ed\u00ec\u00ee\u00efjklmn\u00f1o\u00f3\u00f2\u00f4\u00f6\u00f5\u00f8\u0153pqrs\u00dftu\u00fa\u00f9\u00fb\u00fcvwxy\u00fd\u00ffz\u00fe";

   static int weight(int language, char c, int guard) {
      int index = LETTERS.indexOf(Character.toLowerCase(c));
      if(index >= 0) {
         // Example: 'a' gives 256, 'A' gives 257, and 'á' gives 258.
         return 256 + index * 2 + (Character.isUpperCase(c) ? 1 : 0);
      } else {
         // Codes below 256 stay below every letter. Other codes are pushed above the highest
         // letter weight.
         return c < 256 ? c : c + 256 + LETTERS.length() * 2;
      }
   }
}
