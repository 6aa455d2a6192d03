/**
 * Holds one shared static verticalMode, which stays zero until assigned.
 */
final class LayoutDefaults {
   static int verticalMode;
}
