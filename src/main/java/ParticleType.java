// A force type. Mode 1 forces are global: ForceRegistry holds them by group. A force reaches particles within
// rangeSq (squared distance) whose direction from it makes at least minAngle (cosine * 65535) with its push;
// strength is the length of the push (dirX, dirY, dirZ), which falloff lowers with distance (mode 1 linear,
// 2 squared). Radial forces push away from the force point; applyToPosition moves particles instead of
// speeding them up.
final class ParticleType {
   int mode;
   int group;
   /**
    * Held as a long: any range past 46340 units squares beyond int.
    */
   long rangeSq;
   int dirX;
   int dirY;
   int dirZ;
   int strength;
   double minAngle;
   int falloffMode;
   int falloff;
   int radial;
   int applyToPosition;
}
