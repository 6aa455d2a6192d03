// Released particles, a ring that releases add to at PoolIndex.next and emitters take back from.
final class ParticlePool {
   static Particle[] pool = new Particle[1024];
}
