/**
 * Holds one shared static mouseX, which stays zero until assigned.
 */
final class InputState {
   static int mouseX;
}
