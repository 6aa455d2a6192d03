/**
 * Shared language setting, 0 until some code assigns it.
 */
final class Settings {
   static int language;
}
