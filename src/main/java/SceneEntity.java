// A particle emitter of a scene, made from an EntitySpec: it spawns particles at the spec's point as its effect
// says, moves them each tick and puts the visible ones in the scene's draw list. SceneUtil sorts it by depth.
final class SceneEntity extends LinkedEntry {
   EntitySpec spec;
   Scene scene;
   EffectDef definition;
   NodeQueue particles = new NodeQueue();
   boolean fading;             // left out of the specs: spawns no more, goes once its particles are gone
   int liveCount;
   long now;
   private int owed;           // particles owed, in thousandths
   boolean renderFlag;
   int depth;
   int depthScale = 1;

   SceneEntity(BaseRenderer3 renderer, EntitySpec spec, Scene scene, long time) {
      this.spec = spec;
      this.scene = scene;
      this.definition = spec.definition;
      this.now = time;
   }

   // Takes the spec's effect again: its caller may have changed it.
   final void refresh(byte guard) {
      this.definition = this.spec.definition;
   }

   // An idle tick (nobody updated the scene since the last one) moves the particles but spawns none.
   final void tick(boolean idle, BaseRenderer3 renderer, int guard, long now, int dt) {
      this.now = now;
      // The cursor is already past p, so p may leave the queue during its update.
      for(Particle p = (Particle)this.particles.first(200); p != null; p = (Particle)this.particles.next(false)) {
         p.update(now, dt);
      }

      // Idle or fading ticks add nothing to owed, and any remainder is kept for later.
      if(!idle && !this.fading) {
         // For example, spawnRate 30 and dt 50 add 1500: one particle spawns and 500 carry over.
         for(this.owed += this.definition.spawnRate * dt; this.owed >= 1000; this.owed -= 1000) {
            this.spawn();
         }
      }

      this.liveCount = 0;
      for(LinkedEntry p = this.particles.first(200); p != null; p = this.particles.next(false)) {
         ++this.liveCount;
      }
   }

   private final void spawn() {
      EffectDef def = this.definition;
      int life = random(def.minLife, def.maxLife);
      int scale = random(def.minScale, def.maxScale);
      int vx = random(def.dirX - def.spread, def.dirX + def.spread);
      int vy = random(def.dirY - def.spread, def.dirY + def.spread);
      int vz = random(def.dirZ - def.spread, def.dirZ + def.spread);
      // Takes the most recently released particle. With next 0, the slot is 1023.
      int slot = PoolIndex.next - 1 & 1023;
      Particle p = ParticlePool.pool[slot];
      if(p == null) {
         new Particle(this, this.spec.x, this.spec.y, this.spec.z, vx, vy, vz, scale, life, def.color, 0, 0, false, true);
      } else {
         ParticlePool.pool[slot] = null;
         // On reuse, next steps back to that slot, so the ring works like a stack. An empty slot
         // leaves next as it is, and a new particle is made.
         PoolIndex.next = slot;
         p.init(this, this.spec.x, this.spec.y, this.spec.z, vx, vy, vz, scale, life, def.color, 0, 0, false, true);
      }
   }

   private static int random(int low, int high) {
      // Both ends are included: 2 and 4 give 2, 3 or 4. Equal ends give low.
      return low + (int)(Math.random() * (high - low + 1));
   }

   final void draw(long time, BaseRenderer3 renderer, boolean guard) {
      for(Particle p = (Particle)this.particles.first(200); p != null; p = (Particle)this.particles.next(false)) {
         p.checkVisibility(renderer, time);
      }
   }

   // How far its farthest particle is from its point.
   final int getRadius(byte guard) {
      long max = 0L;
      for(Particle p = (Particle)this.particles.first(200); p != null; p = (Particle)this.particles.next(false)) {
         // Particle positions carry 12 fraction bits more than the spec's point.
         long dx = (p.posX >> 12) - this.spec.x;
         long dy = (p.posY >> 12) - this.spec.y;
         long dz = (p.posZ >> 12) - this.spec.z;
         // Squares are taken in long so large offsets do not overflow. With no particles the
         // radius is 0.
         max = Math.max(max, dx * dx + dy * dy + dz * dz);
      }

      return (int)Math.sqrt(max);
   }
}
