/*
 * Bridges a software renderer to native code. Most drawing calls go straight to native methods,
 * while the Java side manages canvases, worker buffers, sprite models and textures. Canvases are
 * registered in a cache keyed by their hash code, and one at a time is attached; paintRects and
 * blit need that attachment. Each worker owns a buffer bound to one thread, and scene and triangle
 * drawing look up the worker for the calling thread. Native code calls back into private methods
 * to fetch sprite texels or settings and to create targets, while static scratch arrays are shared
 * by all instances.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

// ╔═══════════════════════════════════════════════════════════════════╗
// ║         NativeRenderer2 - Java-side JNI bridge                    ║
// ╚═══════════════════════════════════════════════════════════════════╝
final class NativeRenderer2 extends BaseRenderer3 implements Instrument {

    /**
     * Set once dispose completes, so any later dispose call returns at once.
     */
    private boolean disposed = false; // Track disposal state

    /**
     * Handle of the native object; finalize asks NativeCleaner to release it only when it is
     * nonzero.
     */
    long nativeid = 0L;

    /**
     * If c is the attached canvas, the attachment is cleared first so native code stops targeting
     * it. Its cached handle is then closed and unlinked; a canvas never registered skips that
     * second step.
     */
    final void detachCanvas(Canvas c) {
        if (this.canvasHandle != null && this.canvasHandle.canvas == c) {
            this.attachCanvas(null);
        }

        CanvasHandle handle = (CanvasHandle)this.cache.get(c.hashCode(), 82);
        if (handle != null) {
            handle.close(127);
            handle.unlink(127);
        }
    }

    final void ignoreBlendOp(int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3, int color1, int color2, int color3, int mode) {
    }

    final native int JA(int x1, int y1, int z1, int x2, int y2, int z2);

    private final native void n(long first, long second);

    final native void T(int x, int y, int width, int height);

    final native void X(int mode);

    private final native void ma(long textureId);

    private final native void AA(short spriteId, short originX, int frameCount, byte filter, byte wrap, int tileSize, boolean flipped, byte blendMode, byte layerIndex, byte colorMode, byte depthMode, boolean smooth, boolean clamp, boolean premultiplied, boolean tiled, boolean mirrored, byte alphaMode, boolean visible, boolean dirty, int paletteId);

    final native void xa(float value);

    final native void b(int x, int y, int width, int height, double angle);

    final native void ra(int x, int y, int width, int height);

    final native void f(int x, int y);

    final native void H(int x, int y, int length, int[] data);

    private final native void MA(RenderBackend backend, int width, int height);

    final native void KA(int x, int y, int width, int height);

    final native void DA(int x, int y, int width, int height);

    final native int E();

    private final native void Z(int x, int y, int width, int height, int color, int mode, Batch batch, int offsetX, int offsetY);

    final native int XA();

    final native void za(int x, int y, int width, int height, int color);

    private final native void CA(short spriteId, int[] texels, short originX, int frameCount, byte filter, byte wrap, int tileSize, boolean flipped, byte blendMode, byte layerIndex, byte colorMode, byte depthMode, boolean smooth, boolean clamp, boolean premultiplied, boolean tiled, boolean mirrored, byte alphaMode, boolean visible, boolean dirty, int paletteId);

    final native void ZA(int mode, float x, float y, float z, float w, float scale);

    final native int I();

    final native void C(boolean enabled);

    final native void A(int index, Batch batch, int x, int y);

    final native void GA(int value);

    final native void P(int x, int y, int length, int color, int mode);

    final native void L(int x, int y, int color);

    final native void K(int[] values);

    final native void F(int x, int y);

    private final native void N(int count, int[] values, float[] factors);

    final native void EA(int x, int y, int width, int height);

    final native void Q(int x, int y, int width, int height, int color, int mode, byte[] data, int offset, int stride);

    final native void HA(int x, int y, int width, int height, int[] data);

    final native int M();

    final native void pa();

    final native void la();

    final native int[] Y();

    final native void ya();

    final native int[] na(int x, int y, int width, int height);

    public final native void w(boolean enabled);

    final native void da(int x, int y, int length, int[] data);

    private final native void t(CanvasHandle handle);

    final native int i();

    final native int r(int x1, int y1, int z1, int x2, int y2, int z2, int mode);

    private final native void wa(int x, int y, int width, int height, int color, int mode);

    private final native void va(ModelBase model);

    final native void U(int x, int y, int length, int color, int mode);

    private final native void FA();

    final native void aa(int x, int y, int width, int height, int color, int mode);

    private final native void d(int count);

    /**
     * These capability queries return fixed answers and read no instance state.
     */
    final boolean usesSoftwareRaster() {
        return true;
    }

    final boolean supportsDepth() {
        return true;
    }

    final boolean supportsFog() {
        return true;
    }

    final boolean hasAlphaBlend() {
        return false;
    }

    final boolean isGLReady() {
        return true;
    }

    final boolean isAccelerated() {
    return false;
}



    final int combineFlags(int first, int second) {
        return first | second;
    }

    /**
     * Keeps only the low 20 bits of each input and returns the bits of value that are not set in
     * flags, since & binds before ^. Example: flags 0b0110 and value 0b0011 give 0b0010 ^ 0b0011 =
     * 0b0001.
     */
    final int removeFlags(int flags, int value) {
        int maskedFlags = flags & 0xfffff;
        int maskedValue = value & 0xfffff;
        return maskedFlags & maskedValue ^ maskedValue;
    }

    final int getChannelCount() {
        return 4;
    }

    final ImageSource newTexture() {
        return new NativeSurface();
    }

    /**
     * Sets both buffer dimensions to size, then rebuilds the workers at that size and attaches
     * worker 0 to the calling thread. With more than one worker it throws, after the new size is
     * already stored but before the workers change.
     */
    final void setBufferSize(int size) {
        this.bufferWidth = this.bufferHeight = size;
        if (this.workerCount > 1) {
            throw new IllegalStateException(strings[0]);
        } else {
            this.setBufferCount(this.workerCount);
            this.flushWorker(0);
        }
    }

    /**
     * Compares each worker's recorded thread with the calling thread. A thread that flushWorker
     * never attached gets null, so drawing through the result must run on an attached thread.
     */
    final NativeRenderer getCurrentWorker() {
        for (int index = 0; index < this.workerCount; ++index) {
            if (this.renderThreads[index].renderThread == Thread.currentThread()) {
                return this.renderThreads[index];
            }
        }

        return null;
    }

    final Canvas2 createPrimitiveSimple(int width, int height, boolean flag) {
        return new NativeRaster(this, width, height);
    }

    final Canvas2 createPrimitive(int[] pixels, int offset, int stride, int width, int height, boolean flag) {
        // The flag is not forwarded; NativeRaster always receives false here.
        return new NativeRaster(this, pixels, offset, stride, width, height, false);
    }

    final Canvas2 createPrimitiveFlagged(int offsetX, int offsetY, int width, int height, boolean flag) {
        // The flag is inverted before it reaches NativeRaster.
        return new NativeRaster(this, offsetX, offsetY, width, height, !flag);
    }

    final Canvas2 createPrimitiveFromTile(IndexedSprite sprite, boolean flag) {
        // Offset is 0 and stride equals the sprite width, so the sprite pixels must be tightly
        // packed. The sprite's padding is copied onto the raster afterwards.
        Canvas2 raster = new NativeRaster(this, sprite.palette, sprite.pixels, sprite.alpha, 0, sprite.width, sprite.width, sprite.height);
        raster.setPadding(sprite.offsetX, sprite.offsetY, sprite.paddingRight, sprite.paddingBottom);
        return raster;
    }

    final RenderLayer createLayer(LayerSource source, int x, int y, int width, int height) {
        return new NativeLayer(this, this.currentSprite, source, x, y, width, height);
    }

    final ElevationLayer createIndexedMesh(int width, int height, int[][] values, int[][] shades, int tileSize, int offsetX, int offsetY) {
        return new IndexedMesh(this, this.currentSprite, width, height, values, shades, tileSize, offsetX, offsetY);
    }

    final Batch createBatch(int width, int height, int[] first, int[] second) {
        return new NativeBitmap(this, this.currentSprite, width, height, first, second);
    }

    /**
     * A sprite with an alpha channel is rejected in either mode. Indexed selects NativeModel,
     * otherwise NativeGlyphs, and both are bound to the current sprite.
     */
    final BaseRenderer2 createTileBatch(FontData font, IndexedSprite[] sprites, boolean indexed) {
        int[] widths = new int[sprites.length];
        int[] heights = new int[sprites.length];
        boolean hasAlpha = false;

        for (int index = 0; index < sprites.length; ++index) {
            widths[index] = sprites[index].width;
            heights[index] = sprites[index].height;
            if (sprites[index].alpha != null) {
                hasAlpha = true;
            }
        }

        if (indexed) {
            if (hasAlpha) {
                throw new IllegalArgumentException(strings[2]);
            } else {
                return new NativeModel(this, this.currentSprite, font, sprites, null);
            }
        } else if (hasAlpha) {
            throw new IllegalArgumentException(strings[2]);
        } else {
            return new NativeGlyphs(this, this.currentSprite, font, sprites, null);
        }
    }

    final PointLight createLight(int x, int y, int z, int radius, int color, float intensity) {
        return new NativePointLight(x, y, z, radius, color, intensity);
    }

    /**
     * Packs five ints per light (x, y, z, radius, color) into vertexInts, so light 2 starts at
     * position 10, and one intensity per light into vertexFloats. It then hands both arrays to
     * native code. vertexFloats holds 20 entries, so count cannot exceed 20, and lights needs at
     * least count entries.
     */
    final void setLights(int count, PointLight[] lights) {
        int position = 0;
        for (int index = 0; index < count; index++) {
            vertexInts[position++] = lights[index].getX(109);
            vertexInts[position++] = lights[index].getY((byte) -112);
            vertexInts[position++] = lights[index].getZ((byte) 75);
            vertexInts[position++] = lights[index].getRadius(255);
            vertexFloats[index] = lights[index].getIntensity(255);
            vertexInts[position++] = lights[index].getColor(7237);
        }
        N(count, vertexInts, vertexFloats);
    }

    /**
     * Ignores value and always throws.
     */
    final void throwUnsupported(int value) {
        throw new IllegalStateException();
    }

    final RendererInfo createDescriptor() {
        return new RendererInfo(0, strings[4], 1, strings[3], 0L);
    }

    final boolean isDoubleBuffered() {
        return false;
    }

    final void fillGradientTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color1, int color2, int color3) {
    }

    final boolean isVisible() {
        return true;
    }

    final boolean isRunning() {
        return false;
    }

    final boolean isSmooth() {
        return true;
    }

    final void setSmoothing(boolean enabled) {
    }

    final boolean isTranslucent() {
        return false;
    }

    final boolean supportsTextures() {
        return true;
    }

    final boolean supportsLighting() {
        return true;
    }

    /**
     * A new canvas first has a one-boolean method, named by strings[7] on class strings[6],
     * invoked reflectively with true; any failure there is ignored. A new handle is then cached
     * for it. A known canvas is only updated when its width or height changed.
     */
    final void registerCanvas(Canvas c, int w, int h) {
        CanvasHandle existing = (CanvasHandle)this.cache.get(c.hashCode(), 84);
        if (existing == null) {
            try {
                Class<?> targetClass = Class.forName(strings[6]);
                targetClass.getMethod(strings[7], boolean.class).invoke(c, Boolean.TRUE);
            } catch (Exception ignored) {}
            CanvasHandle ch = new CanvasHandle(this, c, w, h);
            this.cache.put(-12680, c.hashCode(), ch);
        } else if (existing.width != w || existing.height != h) {
            existing.update(c, w, h);
        }
    }

    /**
     * The canvas must already be registered, because the cached handle is used without a null
     * check. If it is the attached canvas, it is attached again so native code receives the
     * updated handle.
     */
    final void updateCanvasBounds(Canvas c, int w, int h) {
        CanvasHandle ch = (CanvasHandle)this.cache.get(c.hashCode(), 115);
        ch.update(c, w, h);
        if (c != null && this.canvasHandle != null && c == this.canvasHandle.canvas) {
            this.attachCanvas(c);
        }
    }

    /**
     * Stores the handle and passes it to native code; null detaches. A canvas missing from the
     * cache yields a null handle in both places.
     */
    final void attachCanvas(Canvas canvas) {
        if (canvas != null) {
            CanvasHandle handle = (CanvasHandle)this.cache.get(canvas.hashCode(), 85);
            this.canvasHandle = handle;
            t(handle);
            return;
        }
        this.canvasHandle = null;
        t(null);
    }

    /**
     * Reads the live AWT size of the attached canvas into size[0] and size[1], so a canvas must be
     * attached.
     */
    final void getCanvasSize(int[] size) {
        Dimension dimension = this.canvasHandle.canvas.getSize();
        size[0] = dimension.width;
        size[1] = dimension.height;
    }

    /**
     * Both presentation calls below need an attached canvas and throw IllegalStateException
     * otherwise.
     */
    final void paintRects(Rectangle[] rects, int xScale, int yScale, int yOffset) throws RenderException {
        if (this.canvasHandle == null) {
            throw new IllegalStateException(strings[1]);
        } else {
            this.canvasHandle.paint(rects, xScale, yScale, yOffset);
        }
    }

    final void blit(int x, int y) throws RenderException {
        if (this.canvasHandle == null) {
            throw new IllegalStateException(strings[1]);
        } else {
            this.canvasHandle.blit(x, y);
        }
    }

    final void resetState() {
    }

    final void beginFrame() {
    }

    final void endFrame() {
    }

    final void invalidate() {
    }

    final void renderFrame(SceneData scene, int param) {
        // Unlike renderSceneIfDirty, this runs even when the scene has no entities.
        this.fillTriangleArrays(scene, false);
        // Draws from the arrays fillTriangleArrays just filled, with the entity count as the
        // number of elements to read.
        this.getCurrentWorker().drawIndexed(this, triangleCoords, triangleShades, triangleTextures, triangleFlags, scene.entities.count(0));
    }

    final void refreshCanvas() {
        // Re-sends the attached canvas's handle to native code, so a canvas must be attached.
        this.attachCanvas(this.canvasHandle.canvas);
    }

    final void flushWorker(int index) {
        // Binds the worker's buffer to the calling thread, which is what getCurrentWorker later
        // matches against.
        this.renderThreads[index].attachToThread();
    }

    final void stopWorker(int index) {
        this.renderThreads[index].release();
    }

    final void applyShader(ErrorReporter shader) {
    }

    final ErrorReporter blendShaders(ErrorReporter first, ErrorReporter second, float amount, ErrorReporter target) {
        return null;
    }

    final ErrorReporter blendTextures(int x, int y, int z, int width, int height, int depth) {
        return null;
    }

    final void setWorkerCount(int count) {
        // Runs pending native cleanup, sets the native count, then calls r on every model created
        // through createSprite.
        NativeCleaner.run(-1);
        d(count);

        for (NativeModel2 model = (NativeModel2)this.models.first(1401);
                model != null;
                model = (NativeModel2)this.models.next((byte) -118)) {
            model.r();
        }
    }

    /**
     * Replaces the worker array with new workers sized bufferWidth by bufferHeight. The new
     * workers are bound to no thread until flushWorker runs.
     */
    final void setBufferCount(int count) {
        this.workerCount = count;
        this.renderThreads = new NativeRenderer[this.workerCount];

        for (int index = 0; index < this.workerCount; ++index) {
            this.renderThreads[index] = new NativeRenderer(this, this.bufferWidth, this.bufferHeight);
        }
    }

    final void updateSpriteConfig(ModelBase model) {
        // The cast requires a NativeModel2. This model becomes the sprite that later layers,
        // meshes, batches and tile batches are bound to.
        this.currentSprite = (NativeModel2)model;
        va(model);
    }

    /**
     * Order matters. Each model is told to release (ga) before the list is cleared, and native
     * teardown FA follows. Global native state is reset only if construction got that far. Garbage
     * collection, finalization and a cleaner pass then run before the cleaner shuts down.
     */
    final void dispose() {
        if (this.disposed) {
            return;
        }
        this.renderThreads = null;
        this.canvasHandle = null;
        this.currentSprite = null;
        this.defaultTexture = null;
        this.cache.clear(false);
        NativeModel2 model = (NativeModel2)this.models.first(1401);
        while (model != null) {
            model.ga();
            model = (NativeModel2)this.models.next((byte) -116);
        }
        this.models.clear(1401);
        FA();
        if (this.initialized) {
            NativeState.reset(false, false, true);
            this.initialized = false;
        }
        this.releaseMemory();
        NativeCleaner.shutdown(-1);
        this.disposed = true;
    }

    /**
     * Writes one entry per entity into the shared static arrays: three coordinates, color, spin
     * truncated to short, and phase. Shifting right by 12 drops 12 fraction bits, so posX 8192
     * becomes 2. The arrays hold 8191 entries, and the 24573 coordinate slots are 3 × 8191, so a
     * scene can hold at most 8191 entities.
     */
    private final void fillTriangleArrays(SceneData scene, boolean withAlpha) {
        int vertPos = 0;
        int texPos = 0;
        int shadePos = 0;
        int flagPos = 0;
        int alphaPos = 0;
        Entity entity = (Entity)scene.entities.first(6895);
        while (entity != null) {
            triangleCoords[vertPos++] = entity.posX >> 12;
            triangleCoords[vertPos++] = entity.posY >> 12;
            triangleCoords[vertPos++] = entity.posZ >> 12;
            triangleShades[shadePos++] = entity.color;
            triangleFlags[flagPos++] = (short) entity.spin;
            triangleTextures[texPos++] = entity.phase;
            if (withAlpha)
                byteBuffer[alphaPos++] = (byte) (entity.color >>> 24);
            entity = (Entity)scene.entities.next((byte) 1);
        }
    }

    // Invoked from native code.
    private final boolean WA(short spriteId) {
        // Called by native code to upload a sprite's texels. Under the backend lock it returns
        // false if the sprite is unavailable or has no data. Otherwise it fetches 128 by 128
        // pixels and passes them to CA with every sprite setting.
        synchronized (this.backend) {
            if (!this.backend.isAvailable(spriteId, 27815))
                return false;
            SpriteData2 data = this.backend.getSprite(spriteId, -68);
            if (data == null)
                return false;
            int[] texels;
            // Sprites with frameCount 2 use getPixels and all others use getScaledPixels, both
            // with the same 0.7f factor.
            if (data.frameCount != 2) {
                texels = this.backend.getScaledPixels(128, 128, true, 0.7f, spriteId, 32397);
            } else {
                texels = this.backend.getPixels(128, 128, (byte) 41, spriteId, 0.7f, true);
            }
            CA(spriteId, texels, data.originX, data.frameCount, data.filter, data.wrap, data.tileSize, data.flipped, data.blendMode, data.layerIndex, data.colorMode, data.depthMode, data.smooth, data.clamp, data.premultiplied, data.tiled, data.mirrored, data.alphaMode, data.visible, data.dirty, data.paletteId);
            return true;
        }
    }

    // Invoked from native code.
    private final boolean c(short spriteId) {
        // Native callback like WA, but it sends only the sprite settings, not texels. It locks
        // this renderer rather than the backend, so the two callbacks do not exclude each other.
        synchronized (this) {
            SpriteData2 data = this.backend.getSprite(spriteId, -86);
            if (data == null)
                return false;
            AA(spriteId, data.originX, data.frameCount, data.filter, data.wrap, data.tileSize, data.flipped, data.blendMode, data.layerIndex, data.colorMode, data.depthMode, data.smooth, data.clamp, data.premultiplied, data.tiled, data.mirrored, data.alphaMode, data.visible, data.dirty, data.paletteId);
            return true;
        }
    }

    final ModelBase createSprite(int frameCount) {
        // Each sprite is kept in models so setWorkerCount and dispose can reach it.
        NativeModel2 sprite = new NativeModel2(this, frameCount);
        this.models.add(-27, sprite);
        return sprite;
    }

    final AudioConfig createModel(RasterSpan mesh, int flags, int shading, int ambient, int contrast) {
        NativeRenderTarget model = new NativeRenderTarget(this);
        // Only vertex positions and count plus face colors and count reach the native target.
        model.load(mesh.vertexX, mesh.vertexY, mesh.vertexZ, mesh.vertexCount, mesh.faceColor, mesh.faceCount);
        return model;
    }

    final Surface createSurface(int width, int height) {
        return this.createPrimitiveSimple(width, height, false);
    }

    final ImageSource getTexture() {
        return this.texture;
    }

    final ImageSource getDefaultTexture() {
        return this.defaultTexture;
    }

    final void setTexture(ImageSource source) {
        this.texture = source;
        // source must be a NativeSurface, whose native id is pushed to native code.
        ma(((NativeSurface)source).nativeid);
    }

    final void flush() {
    }

    // Invoked from native code.
    private final Object OA() {
        // Native callback that creates a target bound to this renderer.
        return new NativeTarget(this);
    }

    final NativeRenderer3 createJob(Surface src, Marker dst) {
        // The casts require a NativeRaster source and a NativeResource2 destination.
        return new NativeDispatcher(this, (NativeRaster)src, (NativeResource2)dst);
    }

    final void submitJob(NativeRenderer3 job) {
        NativeDispatcher dispatch = (NativeDispatcher)job;
        // Native code receives only the two native ids.
        n(dispatch.source.nativeid, dispatch.target.nativeid);
    }

    final boolean isReady() {
        return true;
    }


    protected final synchronized void finalize() {
        // Runs cleanup, then queues the native object for release only if one was created.
        this.cleanup(0);
        if (this.nativeid != 0L) {
            NativeCleaner.release(this, (byte) 122);
        }
    }

    final Marker createRaster(int w, int h) {
        return new NativeResource2(w, h);
    }

    private final void releaseMemory() {
        // Collecting garbage and running pending finalizers first means releases that finalize
        // queues through NativeCleaner can be handled by the cleaner pass that follows.
        System.gc();
        System.runFinalization();
        NativeCleaner.run(-1);
    }

    final void drawBatch(int x, int y, int width, int height, int color, int mode, Batch batch, int offsetX, int offsetY) {
        Z(x, y, width, height, color, mode, batch, offsetX, offsetY);
    }

    final void drawBatchScaled(int x, int y, int width, int height, int color, int mode, Batch batch, int offsetX, int offsetY, int scaleX, int scaleY, int flags) {
    }

    final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        // Requires a worker attached to the calling thread.
        this.getCurrentWorker().drawVertices(this, x1, y1, x2, y2, x3, y3, color);
    }

    final void renderSceneIfDirty(SceneData scene) {
        // An empty scene skips filling and drawing entirely.
        if (scene.entities.count(0) != 0) {
            this.fillTriangleArrays(scene, false);
            this.getCurrentWorker().drawIndexed(this, triangleCoords, triangleShades, triangleTextures, triangleFlags, scene.entities.count(0));
        }

    }

    final void drawFrame(int x, int y, int width, int height, int color, int mode) {
        // Draws the outline as two spans of width at rows y and y + height - 1, plus two spans of
        // height - 2 at columns x and x + width - 1 starting at y + 1, so no corner is drawn
        // twice. Example: 10 by 4 at (0,0) uses rows 0 and 3, and columns 0 and 9 over rows 1 to
        // 2.
        U(x, y, width, color, mode);
        U(x, y + height - 1, width, color, mode);
        P(x, y + 1, height - 2, color, mode);
        P(x + width - 1, y + 1, height - 2, color, mode);
    }

    final void drawBlock(int x, int y, int width, int height, int color, int mode) {
        wa(x, y, width, height, color, mode);
    }

    final void setTranslucent(boolean enabled) {
    }

    final void setColorScale(float red, float green, float blue) {
    }

    final void setViewport(int x, int y, int width, int height) {
    }

    /**
     * Checks the native library and sets up native state, then installs textures and one worker
     * bound to the constructing thread. It registers and attaches the canvas if one is given. Any
     * failure runs cleanup and is rethrown as a RuntimeException without the cause.
     */
    public NativeRenderer2(Canvas canvas, RenderBackend backend, int width, int height) {
        super(backend);
        this.models = new LinkedList();
        this.initialized = false;
        this.bufferHeight = 4096;  // Default buffer size
        this.bufferWidth = 4096;   // Default buffer size
        this.cache = new NodeCache(4);

        try {
            if (!Library.verify(strings[5], 87)) {
                throw new RuntimeException("");
            }
            NativeCleaner.init((byte)-23);
            MA(this.backend, 0, 0);
            NativeTuning.configure(true, false, 1024);
            this.initialized = true;
            this.defaultTexture = new NativeSurface();
            // The active texture is a NativeSurface separate from defaultTexture.
            this.setTexture(new NativeSurface());
            this.setBufferCount(1);
            this.flushWorker(0);

            // Without a canvas none is attached, so paintRects and blit throw until one is.
            if (canvas == null) {
                return;
            }

            this.registerCanvas(canvas, width, height);
            this.attachCanvas(canvas);

        } catch (Throwable e) {
            this.cleanup(0);
            throw new RuntimeException();
        }
    }

    /**
     * A one-character string has that character XORed with a fixed key; longer strings come back
     * as their characters unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'G');
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the input array is
     * modified, then returns the interned result.
     */
    private static String xorCharsToString(char[] chars) {
        int length = chars.length;
        char[] copy = chars;

        for (int i = 0; (length = length) > i; i++) {
            char[] data = copy;
            int index = i;
            char current = copy[i];
            byte key = (byte)switch (i % 5) {
                case 0 -> 37;
                case 1 -> 15;
                case 2 -> 87;
                case 3 -> 73;
                default -> 71;
            };
            data[index] = (char)(current ^ key);
        }

        return new String(copy).intern();
    }

    /**
     * Holds the NativeModel2 instances made by createSprite.
     */
    private LinkedList models;
    private int bufferHeight;
    private NativeModel2 currentSprite;
    private ImageSource texture;
    private ImageSource defaultTexture;
    private boolean initialized;
    int workerCount;
    /**
     * The attached canvas's handle; null when none is attached.
     */
    private CanvasHandle canvasHandle;
    /**
     * One worker per slot, with length workerCount.
     */
    private NativeRenderer[] renderThreads;
    /**
     * 24573 ints, three per entity for 8191 entities. vertexInts, bufferInts and triangleCoords
     * all refer to this one array, so writing through one name changes what the others see.
     */
    private static int[] scratchInts = new int[Math.max(Math.max(104, 20), 24573)];
    /**
     * One intensity per light, which caps setLights at 20 lights.
     */
    private static float[] scratchFloats = new float[20];
    private static int[] triangleTextures = new int[8191];
    private static int[] triangleShades = new int[8191];
    private static short[] triangleFlags = new short[8191];
    private static byte[] byteBuffer;
    /**
     * One CanvasHandle per registered canvas, keyed by its hash code.
     */
    private NodeCache cache;
    private static int[] vertexInts;
    private static float[] vertexFloats;
    static int[] bufferInts;
    static int[] rectBuffer;
    private int bufferWidth;
    private static int[] triangleCoords;
    private static final String[] strings;

    static {
        vertexInts = scratchInts;
        vertexFloats = scratchFloats;
        bufferInts = scratchInts;
        rectBuffer = new int[6];
        byteBuffer = new byte[8191];
        triangleCoords = scratchInts;
        // Each entry passes through both helpers once, at class load.
        strings = new String[]{xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars("")), xorCharsToString(toXorChars(""))};
    }
}
