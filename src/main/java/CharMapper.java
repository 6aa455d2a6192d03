// The base letter of a letter with a mark, and the first letter of a letter that sorts as two. The same for every
// language: only the order of the marks depends on the language (TextUtil.compareStrings).
final class CharMapper {
   private static final String MARKED = "\u00e1\u00e0\u00e2\u00e5\u00e4\u00e3\u00e6\u00e7\u00f0\u00e9\u00e8\u00ea\u00eb\u00ed\u00ec\u00ee\u00ef\u00f1\u00f3\u00f2\u00f4\u00f6\u00f5\u00f8\u0153\u00df\u00fa\u00f9\u00fb\u00fc\u00fd\u00ff";
   /**
    * Both strings hold 32 letters, and BASE's letter at each index belongs to MARKED's letter
    * there. Keep them aligned.
    */
   private static final String BASE = "aaaaaaacdeeeeiiiinooooooosuuuuyy";

   static char map(int language, char c, byte guard) {
      int index = MARKED.indexOf(Character.toLowerCase(c));
      if(index < 0) {
         return c;
      } else {
         // A capital keeps its case, so É maps to 'E'. Letters without a mark come back unchanged.
         return Character.isUpperCase(c) ? Character.toUpperCase(BASE.charAt(index)) : BASE.charAt(index);
      }
   }
}
