/**
 * Holds one shared int, recordCycle, which starts at zero until set.
 */
final class ClientState {
   static int recordCycle;
}
