// A force definition: which ParticleTypes.all entry it is.
final class ForceDef extends ListNode {
   int typeIndex;
}
