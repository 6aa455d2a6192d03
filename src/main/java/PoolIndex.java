/**
 * Ring position in ParticlePool.pool; spawns take from the slot below it.
 */
final class PoolIndex {
   static int next;
}
