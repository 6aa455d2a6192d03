/**
 * Simulates one particle of an emitter's effect in fixed-point world coordinates with 12
 * fractional bits. Construction or init stores the state and registers the particle in its scene's
 * ring of 8192 slot indexes and in the emitter's particle list, releasing whatever held that slot.
 * update ages the particle and ramps its color, alpha, scale and spin. It also applies distance
 * falloff and forces from scene locs, registered groups and the effect's constant forces, and
 * moves the particle by velocity times scale. checkVisibility culls the particle against the world
 * bounds, height layers and occluders, or queues it in the scene's entity draw list. release
 * clears its slot and puts it in the shared 1024-entry pool ring.
 */
final class Particle extends Entity {
   private short velocityZ;		// particle z axis velocity
   /**
    * Same layout as color: alpha in the top byte, then red, green and blue. Each byte is the low
    * half of a 16-bit value whose high half sits in color.
    */
   private int colorAux;		// low bytes of the color accumulators
   private short maxLife;		// maximum visible life
   private short life;			// remaining life
   private short velocityY;		// particle y axis velocity
   /**
    * Multiplies velocity in the position step. It is doubled whenever the velocity is halved to
    * fit a short.
    */
   private int scale;
   /**
    * Supplies the scene, the effect definition, the spawn time and the reference position for
    * distance falloff.
    */
   SceneEntity emitter;
   private short velocityX;		// particle x axis velocity
   private short slotIndex;		// index in scene
   
   /**
    * Repeats the constructor's setup on an existing instance, then registers it. Positions become
    * fixed point by << 12. life, maxLife and the velocities are cast to short, so values outside
    * the short range wrap.
    */
   final void init
   (SceneEntity emitter, int x, int y, int z, int velX, int velY, int velZ, int scaleArg, int lifetime, int col, int spinArg, int phaseArg, boolean flag, boolean visible) {
      this.emitter = emitter;
      posX = x << 12;
      posY = y << 12;
      posZ = z << 12;
      color = col;
      life = (short) lifetime;
      maxLife = life;
      spin = spinArg;
      phase = phaseArg;
      this.visible = visible;
      velocityX = (short) velX;
      velocityY = (short) velY;
      velocityZ = (short) velZ;
      scale = scaleArg;
      spawnTime = emitter.now;
      register();
   }
   
   /**
    * Insert the particle in the scene slots and the entity list, releasing the particle that held the slot
    */
   private final void register() {
      // scene.size is the next slot to write and wraps to 0 after 8191, so slots are reused in a
      // ring. The old occupant is released before it is replaced.
      int index = emitter.scene.size;
      if (emitter.scene.slots[index] != null)
         emitter.scene.slots[index].release();
      
      emitter.scene.slots[index] = this;
      // Stored so that release clears this same slot even after size has moved on.
      slotIndex = (short) emitter.scene.size;
      emitter.scene.size = index + 1 & 8191;
      emitter.particles.add(4, this);
   }
   
   /**
    * Check the particle visibility and add it to the scene draw list or release it
    * @param renderer Renderer to test particle against occluders
    * @param t Current time
    */
   final void checkVisibility(BaseRenderer3 renderer, long t) {
      // + binds tighter than >>, so this shifts by 12 + tileShift and yields a tile index.
      // Example: with tileShift 7, a world x of 640 gives tile 5.
      int x = posX >> 12 + SceneConfig.tileShift;
      int z = posZ >> 12 + SceneConfig.tileShift;
      int y = posY >> 12;
      
      // its out of the world or scene
      if (y > 0 || y < -262144 || x < 0 || x >= SpriteFrame.frameCounter || z < 0 || z >= TileData2.counter) {
         release();
         return;
      }
      
      Scene scene = emitter.scene;
      EffectDef effect = emitter.definition;
      
      ElevationLayer[] layers = ElevationTables.layers;
      TileColumn column;
      // The starting layer is the scene's own, replaced by the level of the column at that layer
      // when one exists.
      int layer = scene.layerIndex;
      if ((column = TileData2.tiles[scene.layerIndex][x][z]) != null) layer = column.level;
      // Heights are read with z before x. minHeight is this layer's surface, and maxHeight is the
      // next layer's surface. On the top layer maxHeight is 8 tiles above minHeight instead, with
      // smaller y counting as higher, as the tests below assume.
      int minHeight = layers[layer].getHeight(19331, z, x);
      int maxHeight;
      if (layer < TextUtil.resetCode - 1) maxHeight = layers[layer + 1].getHeight(19331, z, x);
      else maxHeight = minHeight - (8 << SceneConfig.tileShift);
      
      // limit to visible region
      if (effect.clipToLayers) {
         // remove if in lower invisible layer
         if (effect.lowerLayer == -1 && y > minHeight) {
            release();
            return;
         }
         
         // A non-negative lowerLayer uses that layer's surface as the floor. A non-negative
         // upperLayer uses the surface of the layer just above it as the ceiling.
         if (effect.lowerLayer >= 0 && y > layers[effect.lowerLayer].getHeight(19331, z, x)) {
            release();
            return;
         }
         
         // remove if over upper visible layer
         if (effect.upperLayer == -1 && y < maxHeight) {
            release();
            return;
         }
         
         if (effect.upperLayer >= 0 && y < layers[effect.upperLayer + 1].getHeight(19331, z, x)) {
            release();
            return;
         }
      }
      
      // find the layer containing the particle
      int layerTarget;
      // Scans from the top layer down and stops at the first layer with y <= its height, or at 0.
      // Example with four layers: a y below layers 3 and 2 but not below layer 1 gives layerTarget
      // 1.
      for (layerTarget = TextUtil.resetCode - 1; layerTarget > 0 && y > layers[layerTarget].getHeight(19331, z, x); layerTarget--) {
      }
      
      // remove if particle is below the ground of the lowest layer
      if (effect.clipToGround && layerTarget == 0 && y > layers[0].getHeight(19331, z, x)) {
         release();
         return;
      }
      
      // remove it if its too far above the top layer
      if (layerTarget == TextUtil.resetCode - 1) {
         int lowerBound = layers[layerTarget].getHeight(19331, z, x);
         // The limit is 8 tiles, that is 8 << tileShift world units.
         if (lowerBound - y > (8 << SceneConfig.tileShift)) {
            release();
            return;
         }
      }
      
      // get target column
      column = TileData2.tiles[layerTarget][x][z];
      // Missing columns are created so the particle has one to test. The ground column is made
      // when the target is layer 0 or when it does not exist yet. Then each missing layer up to
      // the target is made, so column ends as the target layer's column.
      if (column == null) {
         // create the missing columns up to the target layer
         if (layerTarget == 0 || TileData2.tiles[0][x][z] == null)
            column = TileData2.tiles[0][x][z] = new TileColumn(0);
         
         boolean isMapCeil = TileData2.tiles[0][x][z].ceiling != null;
         // On layer 3, a ceiling in the ground column culls the particle before any column is
         // created.
         if (layerTarget == 3 &&  isMapCeil) {
            release();
            return;
         }
         
         for (int i = 1; i <= layerTarget; i++) {
            if (TileData2.tiles[i][x][z] == null) {
               column = TileData2.tiles[i][x][z] = new TileColumn(i);
               // raise the level above an existing ceiling
               if (isMapCeil) column.level++;
            }
         }
      }
      
      if (effect.checkOcclusion) {
         // Occluder tests take world units rather than tile indices, so x and z are recomputed
         // without tileShift.
         x = posX >> 12;
         z = posZ >> 12;
         // The wall, wall decoration, ground decoration and then every entity in the column are
         // tested in turn. The first occluder that contains the point releases the particle.
         if (column.wall != null) {
            Occluder occluder = column.wall.getOccluder(-119, renderer);
            if (occluder != null && occluder.contains(y, 2127, x, z)) {
               release();
               return;
            }
         }
         
         if (column.wallDecoration != null) {
            Occluder occluder = column.wallDecoration.getOccluder(-128, renderer);
            if (occluder != null && occluder.contains(y, 2127, x, z)) {
               release();
               return;
            }
         }
         
         if (column.groundDecoration != null) {
            Occluder occluder = column.groundDecoration.getOccluder(-123, renderer);
            if (occluder != null && occluder.contains(y, 2127, x, z)) {
               release();
               return;
            }
         }
         
         LinkedNode temp = column.entities;
         while (temp != null) {
            Occluder occluder = temp.entity.getOccluder(-123, renderer);
            if (occluder != null && occluder.contains(y, 2127, x, z)) {
               release();
               return;
            }
            
            temp = temp.next;
         }
      }
      
      // Only particles that pass every test reach the draw list.
      scene.sceneState.entities.add(-18, this);
   }
   
   /**
    * Free the particle
    */
   final void release() {
      // Clearing the slot stops a later register that wraps onto this slot from releasing the
      // particle a second time.
      emitter.scene.slots[slotIndex] = null;
      // next wraps with & 1023, so once 1024 particles have been pooled the oldest entries are
      // overwritten.
      ParticlePool.pool[PoolIndex.next] = this;
      PoolIndex.next = PoolIndex.next + 1 & 1023;
      unlink((byte) 88);
      unlink(249);
   }
   
   /**
    * Update the particle to interact in the scene
    * @param t Time moment
    * @param deltaTime Time between 2 ticks
    */
   final void update(long t, int deltaTime) {
      // Life counts down by the tick length, and the compound assignment narrows the result back
      // to short. An expired particle is released and not moved.
      life -= deltaTime;
      if (life <= 0) {
         release();
         return;
      }
      
      int x = posX >> 12;
      int y = posY >> 12;
      int z = posZ >> 12;
      Scene scene = emitter.scene;
      EffectDef effect = emitter.definition;
      
      // increment additive color
      if (effect.colorChangeMode != 0) {
         // Color ramps run only while the age, maxLife - life, is at most the duration. Each
         // channel is a 16-bit value: the byte from color is the high half and the byte from
         // colorAux the low half. delta*deltaTime is added, the sum is clamped to 0..65535 and
         // split back. Example: red 0x40 with aux 0x80, redDelta 16 and deltaTime 10 give 0x4080 +
         // 160 = 0x4120, so red becomes 0x41 and aux 0x20.
         if ((maxLife - life <= effect.colorChangeDuration)) {
            int colorRed = (color >> 8 & 65280) + (colorAux >> 16 & 255) + effect.redDelta * deltaTime;
            int colorGreen = (color & 65280) + (colorAux >> 8 & 255) + effect.greenDelta * deltaTime;
            int colorBlue = (color << 8 & 65280) + (colorAux & 255) + effect.blueDelta * deltaTime;
            if (colorRed < 0) colorRed = 0;
            else if (colorRed > 65535) colorRed = 65535;
            if (colorGreen < 0) colorGreen = 0;
            else if (colorGreen > 65535) colorGreen = 65535;
            if (colorBlue < 0) colorBlue = 0;
            else if (colorBlue > 65535) colorBlue = 65535;
            // Keeps only the alpha byte, then inserts the new high bytes of red, green and blue.
            color &= -16777216;
            color |= (colorRed & 65280) << 8;
            color |= colorGreen & 65280;
            color |= (colorBlue & 65280) >> 8;
            colorAux &= -16777216;
            colorAux |= (colorRed & 255) << 16;
            colorAux |= (colorGreen & 255) << 8;
            colorAux |= colorBlue & 255;
         }
         
         if ((maxLife - life <= effect.alphaChangeDuration)) {
            // Alpha uses the same 16-bit scheme in the top bytes of color and colorAux, and those
            // bytes are cleared before the new value is inserted.
            int alpha = (color >> 16 & 65280) + (colorAux >> 24 & 255) + effect.alphaDelta * deltaTime;
            if (alpha < 0) alpha = 0;
            else if (alpha > 65535) alpha = 65535;
            color &= 16777215;
            color |= (alpha & 65280) << 16;
            colorAux &= 16777215;
            colorAux |= (alpha & 255) << 24;
         }
      }
      
      // change scale over time
      if ((effect.scaleTarget != -1 && maxLife - life <= effect.scaleChangeDuration)) {
         // A scaleTarget of -1 turns the ramp off. Otherwise scaleDelta per time unit is added
         // while the age is within scaleChangeDuration.
         scale += effect.scaleDelta * deltaTime;
      }
      
      // change spin over time
      if ((effect.spinTarget != -1 && maxLife - life <= effect.spinChangeDuration)) {
         spin += effect.spinDelta * deltaTime;
      }
      
      // change velocity -> acumulate change
      double velX = velocityX;
      double velY = velocityY;
      double velZ = velocityZ;
      boolean changeVelocity = false;
      
      // reduce scale with distance
      if (effect.distanceFalloff == 1) {
         int toTargetX = x - emitter.spec.x;
         int toTargetY = y - emitter.spec.y;
         int toTargetZ = z - emitter.spec.z;
         // Mode 1 shrinks scale by falloffFactor * (distance/4) * deltaTime / 2^18 of itself.
         // Example: scale 4096, falloffFactor 8, distance 128 (32 after >> 2) and deltaTime 1 give
         // factor 256, so scale drops by 4 to 4092.
         int distance = (int) Math.sqrt(toTargetX * toTargetX + toTargetY * toTargetY + toTargetZ * toTargetZ) >> 2;
         long factor = effect.falloffFactor * distance * deltaTime;
         scale = (int) (scale - ((long) scale * factor >> 18));
      } else if (effect.distanceFalloff == 2) {
         int toTargetX = x - emitter.spec.x;
         int toTargetY = y - emitter.spec.y;
         int toTargetZ = z - emitter.spec.z;
         // Mode 2 uses the squared distance with a larger shift of 28.
         int distance = toTargetX * toTargetX + toTargetY * toTargetY + toTargetZ * toTargetZ;
         long factor = effect.falloffFactor * distance * deltaTime;
         scale = (int) (scale - ((long) scale * factor >> 28));
      }
      
      // apply forces from the nodes in the scene
      if (effect.affectingGroups != null) {
         // The loc list is circular around a sentinel. link moves on before the body runs, so each
         // continue still advances.
         ListNode head = scene.locList.sentinel;
         ListNode link = head.next;
         while (link != head) {
            SceneLoc particleNode = (SceneLoc) link;
            link = link.next;
            ParticleType type = particleNode.type;
            
            // Locs whose type mode is 1 never push particles in this loop.
            if (type.mode == 1) continue;
            
            // check whether the node's group affects this effect
            boolean canChange = false;
            for (int i = 0; i < effect.affectingGroups.length; i++) {
               if (effect.affectingGroups[i] == type.group) {
                  canChange = true;
                  break;
               }
            }
            
            if (canChange) {
               double deltaX = x - particleNode.x;
               double deltaY = y - particleNode.y;
               double deltaZ = z - particleNode.z;
               double distance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
               // The range test compares squared distances, so no square root is taken for locs
               // out of range.
               if (distance > type.rangeSq) continue;
   
               double distanceRaw = Math.sqrt(distance);
               // A particle exactly on the loc would divide by zero, so a distance of 1 is used
               // instead.
               if (distanceRaw == 0) distanceRaw = 1;
               // Dot product of the offset with the loc's direction (x and z from the loc, y from
               // its type), divided by distance times strength and scaled by 65535. Locs whose
               // result is below minAngle are skipped.
               double angularInfluence = (deltaX * particleNode.dirX + deltaY * type.dirY + deltaZ * particleNode.dirZ) * 65535 / (distanceRaw * type.strength);
               if (angularInfluence < type.minAngle) continue;
               
               double fall = 0;
               // Falloff grows with distance in 16-unit steps, linearly in mode 1 and squared in
               // mode 2, and is subtracted from every direction component. Other modes have no
               // falloff.
               if (type.falloffMode == 1) fall = distanceRaw / 16 * type.falloff;
               else if (type.falloffMode == 2) fall = (distanceRaw / 16) * (distanceRaw / 16) * type.falloff;
               // Non-radial types push along their direction. Radial types push along the unit
               // offset from the loc times strength, without falloff.
               if (type.radial == 0) {
                  if (type.applyToPosition == 0) {
                     velX += (particleNode.dirX - fall) * deltaTime;
                     velY += (type.dirY - fall) * deltaTime;
                     velZ += (particleNode.dirZ - fall) * deltaTime;
                     changeVelocity = true;
                  } else {
                     // The compound assignment truncates the double back into the int position.
                     posX += (particleNode.dirX - fall) * deltaTime;
                     posY += (type.dirY - fall) * deltaTime;
                     posZ += (particleNode.dirZ - fall) * deltaTime;
                  }
               } else {
                  double normalX = deltaX / distanceRaw * type.strength;
                  double normalY = deltaY / distanceRaw * type.strength;
                  double normalZ = deltaZ / distanceRaw * type.strength;
                  if (type.applyToPosition == 0) {
                     velX += normalX * deltaTime;
                     velY += normalY * deltaTime;
                     velZ += normalZ * deltaTime;
                     changeVelocity = true;
                  } else {
                     posX += normalX * deltaTime;
                     posY += normalY * deltaTime;
                     posZ += normalZ * deltaTime;
                  }
               }
            }
         }
      }
      
      // apply forces from the registered node groups
      if (effect.registeredGroups != null) {
         for (int i = 0; i < effect.registeredGroups.length; i++) {
            // Nodes come from the registry by group, so there is no group or mode test here. next
            // is called on every path, both skips included, to move to the following node.
            SceneLoc particleNode = (SceneLoc) ForceRegistry.nodes.first(effect.registeredGroups[i], (byte) -125);
            while (particleNode != null) {
               ParticleType type = particleNode.type;
               double deltaX = x - particleNode.x;
               double deltaY = y - particleNode.y;
               double deltaZ = z - particleNode.z;
               double distance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
               if (distance > type.rangeSq) {
                  particleNode = (SceneLoc) ForceRegistry.nodes.next(-24812);
                  continue;
               }
               
               double distanceRaw = Math.sqrt(distance);
               if (distanceRaw == 0) distanceRaw = 1;
               double angularInfluence = (deltaX * particleNode.dirX + deltaY * type.dirY + deltaZ * particleNode.dirZ) * 65535 / (distanceRaw * type.strength);
               if (angularInfluence < type.minAngle) {
                  particleNode = (SceneLoc) ForceRegistry.nodes.next(-24812);
                  continue;
               }
               
               double fall = 0;
               if (type.falloffMode == 1) fall = distanceRaw / 16 * type.falloff;
               else if (type.falloffMode == 2) fall = (distanceRaw / 16) * (distanceRaw / 16) * type.falloff;
               if (type.radial == 0) {
                  if (type.applyToPosition == 0) {
                     velX += (particleNode.dirX - fall) * deltaTime;
                     velY += (type.dirY - fall) * deltaTime;
                     velZ += (particleNode.dirZ - fall) * deltaTime;
                     changeVelocity = true;
                  } else {
                     posX += (particleNode.dirX - fall) * deltaTime;
                     posY += (type.dirY - fall) * deltaTime;
                     posZ += (particleNode.dirZ - fall) * deltaTime;
                  }
               } else {
                  double normalX = deltaX / distanceRaw * type.strength;
                  double normalY = deltaY / distanceRaw * type.strength;
                  double normalZ = deltaZ / distanceRaw * type.strength;
                  if (type.applyToPosition == 0) {
                     velX += normalX * deltaTime;
                     velY += normalY * deltaTime;
                     velZ += normalZ * deltaTime;
                     changeVelocity = true;
                  } else {
                     posX += normalX * deltaTime;
                     posY += normalY * deltaTime;
                     posZ += normalZ * deltaTime;
                  }
               }
               
               particleNode = (SceneLoc) ForceRegistry.nodes.next(-24812);
            }
         }
      }
      
      // apply the effect's constant forces
      if (effect.forceIds != null) {
         // Type ids are resolved once and cached on the shared EffectDef; later particles of the
         // same effect reuse them.
         if (effect.forceTypeIds == null) {
            // cache particle type ids
            effect.forceTypeIds = new int[effect.forceIds.length];
            
            for (int i = 0; i < effect.forceIds.length; i++) {
               DefinitionLoader.load(-66, effect.forceIds[i]);
               ForceDef def = (ForceDef) Definitions.forceDefs.get(effect.forceIds[i], 22);
               effect.forceTypeIds[i] = def.typeIndex;
            }
         }
         
         for (int i = 0; i < effect.forceTypeIds.length; i++) {
            // Constant forces have no range, angle or falloff; the type's direction times
            // deltaTime is applied on every call.
            ParticleType type = ParticleTypes.all[effect.forceTypeIds[i]];
            if (type.applyToPosition == 0) {
               velX += type.dirX * deltaTime;
               velY += type.dirY * deltaTime;
               velZ += type.dirZ * deltaTime;
               changeVelocity = true;
            } else {
               posX += type.dirX * deltaTime;
               posY += type.dirY * deltaTime;
               posZ += type.dirZ * deltaTime;
            }
         }
      }
      
      // halve the velocity until it fits in a short, doubling the scale to compensate
      if (changeVelocity) {
         // Example: a velX of 70000 is halved twice to 17500, and scale is multiplied by 4. The
         // accepted range is -32767 to 32767.
         while (velX > Short.MAX_VALUE || velY > Short.MAX_VALUE || velZ > Short.MAX_VALUE || velX < -32767.0 || velY < -32767.0 || velZ < -32767.0) {
            velX /= 2;
            velY /= 2;
            velZ /= 2;
            scale <<= 1;
         }
         
         // The casts truncate toward zero.
         velocityX = (short) velX;
         velocityY = (short) velY;
         velocityZ = (short) velZ;
      }
      
      // change position -> apply velocity
      posX += (((long) velocityX * (scale << 2)) >> 23) * deltaTime;
      posY += (((long) velocityY * (scale << 2)) >> 23) * deltaTime;
      posZ += (((long) velocityZ * (scale << 2)) >> 23) * deltaTime;
   }
   
   /**
    * Same setup as init. register runs last, once every field is set, because it publishes the
    * particle to the scene slots and the emitter's list.
    */
   Particle(SceneEntity emitter, int x, int y, int z, int velX, int velY, int velZ, int scaleArg, int lifetime, int col, int spinArg, int phaseArg, boolean flag, boolean visibleArg) {
      this.emitter = emitter;
      posX = x << 12;
      posY = y << 12;
      posZ = z << 12;
      color = col;
      life = (short) lifetime;
      maxLife = life;
      spin = spinArg;
      phase = phaseArg;
      visible = visibleArg;
      velocityX = (short) velX;
      velocityY = (short) velY;
      velocityZ = (short) velZ;
      scale = scaleArg;
      spawnTime = emitter.now;
      register();
   }
}
