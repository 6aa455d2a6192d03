// A particle effect: how an emitter spawns its particles and how they change as they age (Particle.update).
// Ages, durations and lives are in ms; deltas are per ms (colour channels and alpha in 1/256 steps).
final class EffectDef {
   int warmup;                 // ticks of 1 ms run when the scene starts, to fill the effect
   int spawnRate;              // particles a second
   int minLife;
   int maxLife;
   int minScale;               // speed of a new particle
   int maxScale;
   int color;                  // ARGB of a new particle
   int dirX;                   // direction of a new particle (each part up to 32767) ...
   int dirY;
   int dirZ;
   int spread;                 // ... give or take this much on each part
   boolean clipToLayers;
   boolean clipToGround;
   boolean checkOcclusion;
   int lowerLayer = -1;
   int upperLayer = -1;
   int colorChangeMode;
   int colorChangeDuration;
   /**
    * At 256 a channel moves one level each ms; at 128, one level every 2 ms.
    */
   int redDelta;
   int greenDelta;
   int blueDelta;
   int alphaChangeDuration;
   int alphaDelta;
   int scaleTarget = -1;
   int scaleChangeDuration;
   int scaleDelta;
   int spinTarget = -1;
   int spinChangeDuration;
   int spinDelta;
   int distanceFalloff;
   int falloffFactor;
   int[] affectingGroups;      // groups of the scene's own forces that act on it
   int[] registeredGroups;     // ForceRegistry groups that act on it
   int[] forceIds;             // forces that always act on it
   int[] forceTypeIds;         // their ParticleTypes.all entries, filled on first use
}
