/**
 * Scene graph container.
 */
final class Scene extends LinkedEntry {
	boolean flagged;
	/**
	 * Set by reset and cleared by init; while true, update does nothing.
	 */
	boolean disposed = false;
	/**
	 * Returns the scene to the pool: unregisters registered locs, releases every occupied slot,
	 * swaps in empty lists, unlinks itself, then stores itself at the pool tail.
	 */
	final void reset() {
		this.disposed = true;

		for(SceneLoc locObj = (SceneLoc)this.locList.first(1401); locObj != null; locObj = (SceneLoc)this.locList.next((byte)-116)) {
			if(locObj.isRegistered(100)) {
				locObj.unregister(-117);
				--ActiveLocs.count;
			}
		}

		for(int i = 0; i < this.slots.length; i++) {
			if(this.slots[i] != null) {
				this.slots[i].release();
				this.slots[i] = null;
			}
		}

		this.size = 0;
		this.entityList = new NodeQueue();
		this.entityCount = 0;

		this.locList = new LinkedList();
		this.locCount = 0;
		this.unlink((byte)89);

		ScenePool.entries[ScenePoolTail.index] = this;
		// Addition binds before &, so the tail advances and wraps through the mask; obtain reads
		// at the head, and equal head and tail mean the pool is empty.
		ScenePoolTail.index = ScenePoolTail.index + 1 & BitMasks.values[PoolSize.bits];
	}
	/**
	 * getSceneData collects the occupied slots that have an emitter.
	 */
	Particle[] slots = new Particle[8192];
	final void render(BaseRenderer3 renderer) {
		// Empties the shared entity list before drawing each entity at lastTime.
		this.sceneState.entities.clear((byte)-112);

		SceneEntity entity;
		for(entity = (SceneEntity)this.entityList.first(200); entity != null; entity = (SceneEntity)this.entityList.next(false)) {
			entity.draw(this.lastTime, renderer, false);
		}
	}

	final SceneData getSceneData() {
		// Rebuilds the list on every call and returns the same sceneState object each time.
		this.sceneState.entities.clear((byte)112);

		for(int i = 0; i < this.slots.length; i++) {
			if(this.slots[i] != null && this.slots[i].emitter != null) {
				this.sceneState.entities.add(84, this.slots[i]);
			}
		}

		return this.sceneState;
	}

	int size = 0;

	private final void clearDirty() {
		this.dirty = false;
	}

	private long time;
	final void setTime(long time) {
		this.time = time;
	}

	/**
	 * A pooled scene is reinitialised with the new arguments, and a new one runs init from its
	 * constructor, so both paths add the scene to BaseRenderer3.scenes.
	 */
	static final Scene obtain(int startTime, boolean flagged) {
		Scene scene;
		if(ScenePoolTail.index != ScenePoolHead.index) {
			scene = ScenePool.entries[ScenePoolHead.index];
			ScenePoolHead.index = ScenePoolHead.index + 1 & BitMasks.values[PoolSize.bits];
			scene.init(startTime, flagged);
		} else {
			scene = new Scene(startTime, flagged);
		}

		return scene;
	}

	private long lastTime;
	private boolean dirty = false;
	final boolean advance(BaseRenderer3 renderer, long now) {
		// time differs from lastTime only if update or setTime ran since the last advance.
		if(this.time != this.lastTime) {
			this.markDirty();
		} else {
			this.clearDirty();
		}

		// With time 1000 and now 1800 the gap is 800, so the scene resets and false tells the
		// caller it is back in the pool.
		if(now - this.time > 750L) {
			this.reset();
			return false;
		} else {
			int elapsed = (int)(now - this.lastTime);

			SceneEntity entity;
			// Set by init and markRedraw: every entity first gets its definition's warmup count of
			// ticks, each a step of 1.
			if(this.needsRefresh) {
				for(entity = (SceneEntity)this.entityList.first(200); entity != null; entity = (SceneEntity)this.entityList.next(false)) {
					for(int i = 0; i < entity.definition.warmup; ++i) {
						entity.tick(!this.dirty, renderer, -32767, now, 1);
					}
				}

				this.needsRefresh = false;
			}

			for(entity = (SceneEntity)this.entityList.first(200); entity != null; entity = (SceneEntity)this.entityList.next(false)) {
				entity.tick(!this.dirty, renderer, -32767, now, elapsed);
			}

			// The next call measures elapsed from here.
			this.lastTime = now;
			return true;
		}
	}

	LinkedList locList = new LinkedList();
	final void setBounds(int layerIndex, int x, int y, int width, int height) {
		this.layerIndex = layerIndex;
	}

	int layerIndex;

	/**
	 * Scratch flags shared by every Scene and cleared at the start of each syncEntities; 32
	 * matches the entity cap.
	 */
	private static boolean[] entityUsed = new boolean[32];

	/**
	 * Matches existing locs to specs by identity with the spec or its parent, refreshes matches,
	 * removes the rest unless keepUnmatched, then adds unmatched specs.
	 */
	private final void syncLocs(LocSpec[] specs, boolean keepUnmatched) {
		int i;
		for(i = 0; i < 8; ++i) {
			locUsed[i] = false;
		}

		l1:
		for(SceneLoc loc = (SceneLoc)this.locList.first(1401); loc != null; loc = (SceneLoc)this.locList.next((byte)-121)) {
			if(specs != null) {
				for(int j = 0; j < specs.length; j++) {
					if(loc.source == specs[j] || loc.source == specs[j].parent) {
						// Matches at spec index 8 or above are kept but not recorded.
						if(j < 8) {
							locUsed[j] = true;
						}
						loc.refresh(79);
						continue l1;
					}
				}
			}

			if(!keepUnmatched) {
				loc.unlink(127);
				--this.locCount;
				if(loc.isRegistered(100)) {
					loc.unregister(-121);
					--ActiveLocs.count;
				}
			}
		}

		if(specs != null) {
			int idx = 0;

			// Stops at spec index 8 or when the scene holds 8 locs; with 3 locs held and specs 0–2
			// matched, specs 3–7 are added and the count reaches 8.
			while(idx < specs.length && idx != 8 && this.locCount != 8) {
				if(!locUsed[idx]) {
					SceneLoc loc = null;
					// Only definition mode 1 while fewer than 32 locs are active across all scenes
					// gets registered and counted.
					if(specs[idx].getDefinition((byte)-114).mode == 1 && ActiveLocs.count < 32) {
						loc = new SceneLoc(specs[idx], this);
						ForceRegistry.nodes.register(loc, specs[idx].config, true);
						++ActiveLocs.count;
					}

					if(loc == null) {
						loc = new SceneLoc(specs[idx], this);
					}

					this.locList.add(-15, loc);
					++this.locCount;
					locUsed[idx] = true;
				}

				++idx;
			}

		}
	}

	/**
	 * Unlike getSceneData, does not rebuild the list.
	 */
	final SceneData getSceneState() {
		return this.sceneState;
	}

	private static boolean[] locUsed = new boolean[8];

	/**
	 * Same matching as syncLocs with a cap of 32; an unmatched entity with live items is marked
	 * fading and kept, not unlinked.
	 */
	private final void syncEntities(BaseRenderer3 renderer, EntitySpec[] specs, boolean keepUnmatched) {
		int i;
		for(i = 0; i < 32; ++i) {
			entityUsed[i] = false;
		}

		l1:
		for(SceneEntity entity = (SceneEntity)this.entityList.first(200); entity != null; entity = (SceneEntity)this.entityList.next(false)) {
			if(specs != null) {
				for(int j = 0; j < specs.length; j++) {
					if(entity.spec == specs[j] || entity.spec == specs[j].parent) {
						if(j < 32) {
							entityUsed[j] = true;
						}
						entity.refresh((byte)-99);
						entity.fading = false;
						continue l1;
					}
				}
			}

			if(!keepUnmatched) {
				if(entity.liveCount == 0) {
					entity.unlink((byte)93);
					--this.entityCount;
				} else {
					entity.fading = true;
				}
			}
		}

		if(specs != null) {
			int idx = 0;

			while(idx < specs.length && idx != 32 && this.entityCount != 32) {
				if(!entityUsed[idx]) {
					// New entities start at the scene's current time.
					SceneEntity entity = new SceneEntity(renderer, specs[idx], this, this.time);
					this.entityList.add(4, entity);
					++this.entityCount;
					entityUsed[idx] = true;
				}

				++idx;
			}

		}
	}

	private boolean needsRefresh = false;
	/**
	 * Equal time and lastTime mean the first advance is not marked dirty; needsRefresh makes it
	 * run warmup ticks.
	 */
	private final void init(int startTime, boolean flagged) {
		BaseRenderer3.scenes.add(4, this);
		this.time = startTime;
		this.lastTime = startTime;
		this.needsRefresh = true;
		this.flagged = flagged;
		this.disposed = false;
	}

	private NodeQueue entityList = new NodeQueue();

	final void markDirty() {
		this.dirty = true;
	}

	private int entityCount = 0;
	final void markRedraw() {
		this.needsRefresh = true;
	}

	/**
	 * Entities are synced before locs, then the new time makes the next advance see a change if it
	 * differs from lastTime.
	 */
	final void update(BaseRenderer3 renderer, long time, EntitySpec[] entitySpecs, LocSpec[] locSpecs, boolean keepUnmatched) {
		if(!this.disposed) {
			this.syncEntities(renderer, entitySpecs, keepUnmatched);
			this.syncLocs(locSpecs, keepUnmatched);
			this.time = time;
		}
	}

	SceneData sceneState = new SceneData();
	private int locCount = 0;
	
	/**
	 * Once called, syncEntities and syncLocs can no longer run, since both write into these
	 * arrays.
	 */
	public static void clearStatics() {
		entityUsed = null;
		locUsed = null;
	}

	/**
	 * Construction happens only through obtain.
	 */
	private Scene(int startTime, boolean flagged) {
		this.init(startTime, flagged);
	}
}
