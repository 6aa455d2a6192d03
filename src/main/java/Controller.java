/**
 * Declares an int handler, a two-flag setter and a byte-keyed boolean check.
 */
interface Controller {
   void handle(int value);
   
   void setFlags(boolean first, boolean second);
   
   boolean check(byte key);
}
