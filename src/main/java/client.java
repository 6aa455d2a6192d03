/**
 * Three static ints that this class leaves at their default of 0.
 */
final class client {
   // Opaque predicates of the obfuscator: they stay 0.
   static int controlFlag;
   static int branchFlag;
   static int flowControl;
}
