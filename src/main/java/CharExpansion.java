// The second letter of a letter that sorts as two (ae, oe, ss), or 0.
final class CharExpansion {
   private static final String EXPANDED = "\u00e6\u0153\u00df";
   private static final String SECOND = "ees";

   static char trailing(int guard, char c) {
      int index = EXPANDED.indexOf(Character.toLowerCase(c));
      if(index < 0) {
         return '\0';
      } else {
         // The case follows c. Example: œ gives 'e', Œ gives 'E', and ß gives 's'.
         return Character.isUpperCase(c) ? Character.toUpperCase(SECOND.charAt(index)) : SECOND.charAt(index);
      }
   }
}
