/**
 * Shared preference values array, null until some code assigns it.
 */
final class PreferenceValues {
   static int[] values;
}
