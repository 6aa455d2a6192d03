/**
 * Holds one shared static String, value, which stays null until assigned.
 */
final class InputText {
   static String value;
}
