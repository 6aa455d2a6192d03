// The state variables that pick which variant of a loc stands on the map.
final class IntMixer {
   int[] values;

   IntMixer(int[] values) {
      this.values = values;
   }
}
