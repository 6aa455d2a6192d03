/**
 * Places scene entities for drawing and spawns NPCs from per-region spawn data. dispatch files an
 * entity into a depth bucket chosen by how many depth layers its radius spans, or passes it to the
 * flat renderer when depth sorting is off. processQueue walks every region's record stream and
 * creates an Npc for each record that is new, flagged, on the current plane and inside the scene.
 */
final class SceneUtil {
	static int callCount;
	static int lastValue;
	private static final String message = toDecodedString(toXorChars(""));
	
	static final void dispatch(SceneEntity entity, boolean reverse, boolean renderFlag) {
        entity.renderFlag = renderFlag;
		if(SceneSettings.depthSorting)
		{
			// Reverse entities skip the depth test and go to the last bucket, which also takes
			// entities spanning three or more layers.
			if(reverse)
			{
				RenderBuckets.buckets[RenderBuckets.buckets.length - 1].add(0, entity);
				return;
			}
			
			int layer = CacheEntry2.layerOf(entity.depth);
			// Depth extent on each side of the centre; depthScale must not be zero, or the integer
			// division throws ArithmeticException.
			int size = Projection.factors[2] * entity.getRadius((byte) -104) / entity.depthScale;
			int minLayer = CacheEntry2.layerOf(entity.depth - size);
			int maxLayer = CacheEntry2.layerOf(entity.depth + size);
			if(minLayer == maxLayer)
			{
				RenderBuckets.buckets[layer].add(0, entity);
				return;
			}
			
			// Entities straddling two neighbouring layers go to a separate range of buckets
			// starting at spanBase, indexed by the lower layer.
			if(maxLayer - minLayer == 1)
			{
				RenderBuckets.buckets[BucketLayout.spanBase + minLayer].add(0, entity);
				return;
			}
			
			RenderBuckets.buckets[RenderBuckets.buckets.length - 1].add(0, entity);
			return;
		}
		
		FlatRenderer.submit(entity, WindowFactory.instance);
	}
	
	static final void processQueue(byte mode) {
		// Read once before the loop; when it is zero, spawning stops once NpcCount reaches 1023.
		int playersOnly = client.flowControl;
		try {
			callCount++;
			int length = SpawnFiles.data.length;
			if(mode > -80)
			{
				lastValue = -33;
			}
			
			/**
			 * Iterate over the spawn data of every region.
			 */
			for(int i = 0; i < length; i++)
			{
				if(SpawnFiles.data[i] == null)
				{
					continue;
				}
				
				int matchSource = -1;
				
				/**
				 * Find the slot of this region, adding it when it is not listed yet.
				 */
				for(int matchTarget = 0; StateHolder2.tick > matchTarget; matchTarget++)
				{
					if(RegionIds.ids[i] == LoadedRegions.ids[matchTarget])
					{
						matchSource = matchTarget;
						break;
					}
				}
				
				if(matchSource == -1)
				{
					LoadedRegions.ids[StateHolder2.tick] = RegionIds.ids[i];
					// New slots are appended at the current tick count, which then grows by one.
					matchSource = StateHolder2.tick++;
				}
				
				BitReader safeReader = new BitReader(SpawnFiles.data[i]);
				
				// ~node > -512 holds for node 0 to 510, so at most 511 records are read per
				// region.
				for(int node = 0; safeReader.position < SpawnFiles.data[i].length && ~node > -512; node++)
				{
					if(NpcCount.value >= 1023 && playersOnly == 0)
					{
						break;
					}
					
					// Combines the record index with the region slot, so the same record in the
					// same region always gives the same NpcTable key.
					int UID = node << -1167276186 | matchSource;
					int packedOrigin = safeReader.readUnsignedShort(-14795);
					int originZ = packedOrigin >> -1287610226;
					int originX = (packedOrigin & 0x1f80) >> 695330023;
					// The low six bits give the tile inside the region, 0 to 63.
					int originY = packedOrigin & 0x3f;
					int targetX = originX + -OriginX.value + 64 * (RegionIds.ids[i] >> -1606474552);
					// Regions step in 64 tiles: with a low byte of 50, originY 10 and
					// OriginY.value 3136, targetY is 10 - 3136 + 3200 = 74.
					int targetY = originY + (-OriginY.value + 64 * (RegionIds.ids[i] & 0xff));
					int npc = safeReader.readUnsignedShort(-14795);
					NpcDefinition npcDefinition = NpcDefinitions.loader.get(npc, 0);
					
					/**
					 * Does the actor exist?
					 */
					CacheEntry3 actor = (CacheEntry3) NpcTable.table.get(UID, 75);
					if(actor != null)
					{
						// Entries already in the table are left alone, so running the queue again
						// adds no duplicates.
						continue;
					}
					
					int isClipped = 1 & npcDefinition.flags;
					/**
					 * Only definitions with the low flag bit set are spawned here.
					 */
					if(isClipped <= 0)
					{
						continue;
					}
					
					int height = TileState.plane;
					/**
					 * Is the actor on the current plane and inside the scene?
					 */
					if(originZ != height || targetX < 0 || targetX + npcDefinition.size >= SpriteFrame.frameCounter)
					{
						continue;
					}
					
					// The far edge must lie strictly inside: with 104 rows and size 1, targetY can
					// be at most 102, and X is checked the same way.
					if(targetY < 0 || targetY + npcDefinition.size >= TileData2.counter)
					{
						continue;
					}
					
					/**
					 * Create the npc.
					 */
					Npc createdActor = new Npc();
					createdActor.index = UID;
					CacheEntry3 entry = new CacheEntry3(createdActor);
					NpcTable.table.put(-12680, UID, entry);
					// Both counters advance with the table insert; the entry goes into
					// TextUtil.cache and the key into NpcIndices.
					TextUtil.cache[SpawnedNpcCount.value++] = entry;
					NpcIndices.indices[NpcCount.value++] = UID;
					createdActor.spawnCycle = GameClock.cycle;
					createdActor.setDefinition((byte) -36, npcDefinition);
					createdActor.setSize((byte) 56, createdActor.definition.size);
					createdActor.turnRate = createdActor.definition.turnRate << -1931799741;
					createdActor.setOrientation(createdActor.definition.direction + 4 << -1101454869 & 0x3ba2, 0, true);
					createdActor.placeAt(createdActor.getSize((byte) 87), targetY, targetX, -2, true, originZ);
				}
			}
		} catch (RuntimeException e) {
			throw ExceptionWrapper.wrap(e, new StringBuffer(message).append(mode).append(')').toString());
		}
	}
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 68);
		}
		return cs;
	}

	private static String toDecodedString(char[] cs) {
		int i = cs.length;
		char[] cs2 = cs;
		for (int i2 = 0; i2 < i; i2++) {
			char[] cs3 = cs2;
			int i3 = i2;
			char c = cs3[i3];
			int i4;
			switch (i2 % 5) {
			case 0:
				i4 = 108;
				break;
			case 1:
				i4 = 81;
				break;
			case 2:
				i4 = 75;
				break;
			case 3:
				i4 = 96;
				break;
			default:
				i4 = 68;
				break;
			}
			cs3[i3] = (char) (c ^ i4);
		}
		return new String(cs2).intern();
	}
}
