// The force types by id.
final class ParticleTypes {
   static ParticleType[] all;
}
