/**
 * Draws a screen-aligned sprite at a world position, generating its image lazily in one of three
 * ways chosen by shadowMode. computeLighting must run first: it sets the sprite size, a
 * power-of-two textureSize and pitch and yaw from the direction to a point, and clears texture so
 * the next prepare rebuilds it. prepare fills texture from loaded pixels, a rendered model, or a
 * shared sphere with overlays, lighting the last two from another instance's position or
 * direction. draw projects the position and blits texture when it lies in front and overlaps the
 * view. The sphere mesh and both overlays are static and shared by all instances.
 */
final class ShadowRenderer {

    /**
     * Leaves shadowTexture alone, but since initShadowTextures checks only glowTexture, both
     * overlays are rebuilt together next time.
     */
    static final void freeResources() {
        blobModel = null;
        glowTexture = null;
    }

    /**
     * Computes one 64×64 quadrant and mirrors each pixel into all four; intensity is 256 minus the
     * scaled squared distance from the centre, doubled and clamped, e.g. x=16, y=63 gives squared
     * distance 2305, 256-144=112, then 224.
     */
    private static final void initShadowTextures(BaseRenderer3 renderer) {
        if (glowTexture != null)
            ;
        else {
            int size = 128;
            int half = 64;
            int[] alphaPixels = new int[size * size];
            int[] colorPixels = new int[size * size];
            for (int y = 0; y < half; y++) {
                for (int x = 0; x < half; x++) {
                    int distanceSquared = (half - x) * (half - x) + (half - y) * (half - y);
                    int intensity = 256 - (distanceSquared << 8) / (half * half);
                    intensity = intensity * 16 * 192 / (192 * 8);
                    if (intensity < 0)
                        intensity = 0;
                    else if (intensity > 255)
                        intensity = 255;
                    int halfIntensity = intensity / 2;
                    // Subtraction binds before the shift, so alpha is 127 at the rim and 0 where
                    // intensity is 255, over white.
                    int alphaColor = 127 - halfIntensity << 24 | 16777215;
                    int mirrorX = size - x - 1;
                    int mirrorY = size - y - 1;
                    // Intensity sits in the red channel with alpha forced to 255.
                    colorPixels[mirrorY * size + mirrorX] = intensity << 16 | ~0xffffff;
                    colorPixels[mirrorY * size + x] = intensity << 16 | ~0xffffff;
                    colorPixels[y * size + mirrorX] = intensity << 16 | ~0xffffff;
                    colorPixels[y * size + x] = intensity << 16 | ~0xffffff;
                    alphaPixels[mirrorY * size + mirrorX] = alphaColor;
                    alphaPixels[mirrorY * size + x] = alphaColor;
                    alphaPixels[y * size + mirrorX] = alphaColor;
                    alphaPixels[y * size + x] = alphaColor;
                }
            }
            // colorPixels become glowTexture and alphaPixels shadowTexture.
            glowTexture = renderer.createPrimitive(colorPixels, 0, size, size, size, false);
            shadowTexture = renderer.createPrimitive(alphaPixels, 0, size, size, size, false);
        }
    }

    public static void releaseAllTextures() {
        blobModel = null;
        shadowTexture = null;
        glowTexture = null;
        savedViewport = null;
    }

    /**
     * Draws nothing until prepare has built a texture.
     */
    final void draw(BaseRenderer3 renderer, int originX, int originY, int width, int height, int offsetX,
            int offsetY, int cameraX, int cameraY, int cameraZ, int alpha) {
        if (texture == null)
            ;
        else {
            int[] point = new int[3];
            // X and Z offsets are negated and scaled by 2^16, Y only by 2^15, before projection
            // through renderer.H.
            int relativeX = -(posX - cameraX << 16);
            int relativeY = posY - cameraY << 15;
            int relativeZ = -(posZ - cameraZ << 16);
            renderer.getTexture().copyPixels(0, 0, 0, point);
            renderer.H(relativeX + point[0], relativeY + point[1], relativeZ + point[2], point);
            int depth = point[2];
            // Negative depth skips drawing; otherwise the sprite is centred on the projected point
            // and drawn only if its square overlaps the width by height area.
            if (depth >= 0) {
                int drawX = point[0] - spriteSize / 2;
                int drawY = point[1] - spriteSize / 2;
                if (drawY < height && drawY + spriteSize > 0 && drawX < width && drawX + spriteSize > 0) {
                    // alpha becomes the top byte of a white tint.
                    texture.drawSprite(drawX, drawY, spriteSize, spriteSize, 0, 16777215 | alpha << 24, 1);
                }
            }
        }
    }

    /**
     * Returns false and drops texture when the sprite would be under 8 pixels; otherwise sets size
     * and angles and drops texture so prepare rebuilds it.
     */
    final boolean computeLighting(int x, int y, int z, int viewSize) {
        int dirX;
        int dirY;
        int dirZ;
        if (!directional) {
            int deltaX = posX - x;
            int deltaY = posY - y;
            int deltaZ = posZ - z;
            distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            // A query point at the position itself counts as distance 1 so the divisions below
            // cannot divide by zero.
            if (distance == 0) {
                distance = 1;
            }
            dirX = (deltaX << 8) / distance;
            dirY = (deltaY << 8) / distance;
            dirZ = (deltaZ << 8) / distance;
        } else {
            dirX = posX;
            dirY = posY;
            dirZ = posZ;
            // Directional sources use their position as the direction, with a very large distance.
            distance = 1073741823;
        }

        // length is 256 times the magnitude, so the divisions rescale the vector to magnitude 256,
        // e.g. (256,0,0) gives length 65536 and stays 256.
        int length = (int) (Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ) * 256.0);
        if (length > 128) {
            dirX = (dirX << 16) / length;
            dirY = (dirY << 16) / length;
            dirZ = (dirZ << 16) / length;
            // Example: baseSize 64, viewSize 512 and distance 2048 give 16 pixels; directional
            // sources divide by 1024.
            spriteSize = baseSize * viewSize / (directional ? 1024 : distance);
        } else {
            spriteSize = 0;
        }
        if (spriteSize < 8) {
            texture = null;
            return false;
        }
        // Rounded with nextPowerOfTwo, then limited by floorPowerOfTwo of viewSize and by 512.
        int size = IntMath.nextPowerOfTwo(spriteSize, (byte) -126);
        if (size > viewSize) {
            size = BitMath.floorPowerOfTwo(true, viewSize);
        }
        if (size > 512)
            size = 512;
        if (size != textureSize) {
            textureSize = size;
        }
        // 2607.59 is 16384/(2π), converting radians to 14-bit angle units that the mask wraps to
        // 0–16383; dirY/256 is the sine because the direction has length 256.
        pitch = (int) (Math.asin(dirY / 256.0F) * 2607.5945876176133) & 0x3fff;
        yaw = (int) (Math.atan2(dirX, -dirZ) * 2607.5945876176133) & 0x3fff;
        texture = null;
        return true;
    }

    /**
     * Mode 2: if the model is missing, texture stays null and a later prepare tries again.
     */
    private final void renderModelShadow(BaseRenderer3 renderer, ShadowRenderer light) {
        RasterSpan mesh = ModelLoader.load(0, modelId, ModelArchive.models, -1);
        if (mesh == null)
            ;
        else {
            // The savedViewport values go back to KA at the end, after KA narrows drawing to the
            // texture square.
            renderer.K(savedViewport);
            renderer.KA(0, 0, textureSize, textureSize);
            renderer.pa();
            renderer.aa(0, 0, textureSize, textureSize, 0, 0);
            int lightX = 0;
            int lightY = 0;
            int lightZ = 256;
            if (light != null) {
                if (light.directional) {
                    lightX = -light.posX;
                    lightY = -light.posY;
                    lightZ = -light.posZ;
                } else {
                    lightX = posX - light.posX;
                    lightY = posY - light.posY;
                    lightZ = posZ - light.posZ;
                }
            }
            // Rotates the light vector by -pitch, then -yaw, in 14-bit fixed point into the
            // sprite's orientation.
            if (pitch != 0) {
                int angle = -pitch & 0x3fff;
                int sin = TrigTables.sine[angle];
                int cos = TrigTables.cosine[angle];
                int rotated = lightY * cos - lightZ * sin >> 14;
                lightZ = lightY * sin + lightZ * cos >> 14;
                lightY = rotated;
            }
            if (yaw != 0) {
                int angle = -yaw & 0x3fff;
                int sin = TrigTables.sine[angle];
                int cos = TrigTables.cosine[angle];
                int rotated = lightZ * sin + lightX * cos >> 14;
                lightZ = lightZ * cos - lightX * sin >> 14;
                lightX = rotated;
            }
            renderer.xa(1.0F);
            renderer.ZA(tint, 1.0F, 1.0F, lightX, lightY, lightZ);
            mesh.rotate(tiltX & 0x3fff, true, tiltZ & 0x3fff, tiltY & 0x3fff);
            AudioConfig model = renderer.createModel(mesh, 2048, 0, 64, 768);
            int width = model.getMaxX() - model.getMinX();
            int height = model.getMaxY() - model.getMinY();
            int extent = width > height ? width : height;
            // Fits the larger of width and height into the texture, e.g. textureSize 64 and extent
            // 2048 give scale 32.
            int scale = 1024 * textureSize / extent;
            // This viewport is restored after the capture.
            int[] viewport = renderer.Y();
            renderer.setViewport(textureSize / 2, textureSize / 2, scale, scale);
            renderer.setTexture(renderer.getDefaultTexture());
            ImageSource transform = renderer.getTexture();
            transform.setOffset(0, 0, renderer.E() - model.getMinZ());
            model.render(transform, null, renderer.E(), 1);
            texture = renderer.createPrimitiveFlagged(0, 0, textureSize, textureSize, true);
            texture.fillLine(0, 0, 3);
            renderer.setViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            renderer.KA(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
        }
    }

    /**
     * Only modes 0, 1 and 2 build anything; any other mode leaves texture null and returns false.
     */
    private final boolean ensureShadow(BaseRenderer3 renderer, ShadowRenderer light) {
        if (texture == null) {
            if (shadowMode == 0) {
                // If the loader reports no pixels yet, texture stays null and a later prepare
                // retries.
                if (Textures.loader.isAvailable(modelId, 27815)) {
                    texture = renderer.createPrimitive(
                            Textures.loader.getPixels(textureSize, textureSize, (byte) 41, modelId, 0.7F, false),
                            0, textureSize, textureSize, textureSize, false);
                }
            } else if (shadowMode == 2) {
                renderModelShadow(renderer, light);
            } else if (shadowMode == 1) {
                renderBlobShadow(renderer, light);
            }
        }
        if (texture == null)
            return false;
        return true;
    }

    /**
     * Mode 1: renders the shared sphere recoloured with modelId over a tint background, then
     * applies the shadow and glow overlays.
     */
    private final void renderBlobShadow(BaseRenderer3 renderer, ShadowRenderer light) {
        createShadowMesh(renderer);
        initShadowTextures(renderer);
        renderer.K(savedViewport);
        renderer.KA(0, 0, textureSize, textureSize);
        renderer.pa();
        renderer.aa(0, 0, textureSize, textureSize, tint | ~0xffffff, 0);
        int lightX = 0;
        int lightY = 0;
        int lightZ = 256;
        if (light != null) {
            if (light.directional) {
                lightX = -light.posX;
                lightY = -light.posY;
                lightZ = -light.posZ;
            } else {
                lightX = light.posX - posX;
                lightY = light.posY - posY;
                lightZ = light.posZ - posZ;
            }
        }
        if (pitch != 0) {
            int sin = TrigTables.sine[pitch];
            int cos = TrigTables.cosine[pitch];
            int rotated = lightY * cos - lightZ * sin >> 14;
            lightZ = lightY * sin + lightZ * cos >> 14;
            lightY = rotated;
        }
        if (yaw != 0) {
            int sin = TrigTables.sine[yaw];
            int cos = TrigTables.cosine[yaw];
            int rotated = lightZ * sin + lightX * cos >> 14;
            lightZ = lightZ * cos - lightX * sin >> 14;
            lightX = rotated;
        }
        AudioConfig model = blobModel.copy((byte) 0, 51200, true);
        model.recolor((short) 0, (short) modelId);
        renderer.xa(1.0F);
        renderer.ZA(16777215, 1.0F, 1.0F, lightX, lightY, lightZ);
        int scale = 1024 * textureSize / (model.getMaxX() - model.getMinX());
        // A non-zero tint shrinks the sphere to 13/16, the same fraction used for the shadow
        // overlay.
        if (tint != 0)
            scale = scale * 13 / 16;
        int[] viewport = renderer.Y();
        renderer.setViewport(textureSize / 2, textureSize / 2, scale, scale);
        renderer.setTexture(renderer.getDefaultTexture());
        ImageSource transform = renderer.getDefaultTexture();
        transform.setOffset(0, 0, renderer.E() - model.getMinZ());
        model.render(transform, null, 1024, 1);
        // Example: textureSize 64 gives a 52-pixel square inset by 6 on each side.
        int innerSize = textureSize * 13 / 16;
        int innerOffset = (textureSize - innerSize) / 2;
        shadowTexture.drawSprite(innerOffset, innerOffset, innerSize, innerSize, 0, tint | ~0xffffff, 1);
        // Captured after the shadow overlay but before the glow pass.
        texture = renderer.createPrimitiveFlagged(0, 0, textureSize, textureSize, true);
        renderer.pa();
        renderer.aa(0, 0, textureSize, textureSize, 0, 0);
        glowTexture.drawSprite(0, 0, textureSize, textureSize, 1, 0, 0);
        texture.fillLine(0, 0, 3);
        renderer.setViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        renderer.KA(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    /**
     * Builds only when texture is null; true means a texture now exists.
     */
    final boolean prepare(BaseRenderer3 renderer, ShadowRenderer light) {
        if (texture == null && !ensureShadow(renderer, light))
            return false;
        return true;
    }

    /**
     * Shared sphere model, built on the first mode-1 render.
     */
    private static AudioConfig blobModel;

    private static Canvas2 glowTexture;

    private static Canvas2 shadowTexture;

    /**
     * Shared scratch for the clip area saved around texture rendering, so such renders must not
     * interleave.
     */
    private static int[] savedViewport = new int[4];

    private int posX;

    /**
     * When true, posX, posY and posZ are a direction, not a position.
     */
    private boolean directional;

    private int posY;

    private int posZ;

    private int modelId;

    private int tint;

    private int baseSize;

    /**
     * Lazily built sprite image; null means draw shows nothing.
     */
    private Canvas2 texture;

    /**
     * 0 uses loaded pixels, 1 the sphere blob, 2 a rendered model.
     */
    private int shadowMode;

    private int tiltX;

    private int tiltZ;

    private int tiltY;

    private int yaw;

    /**
     * 14-bit angle set by computeLighting.
     */
    private int pitch;

    /**
     * 1073741823 for directional sources.
     */
    int distance;

    private int spriteSize;

    /**
     * 0 until computeLighting runs.
     */
    private int textureSize;

    /**
     * Builds a radius-128 sphere: two pole vertices plus 25 rings of 23 (577 vertices), ring 24
     * wrapping to angle 0 to close the seam; each later ring adds 46 faces, 1104 in all, matching
     * the capacity given.
     */
    private static final void createShadowMesh(BaseRenderer3 renderer) {
        if (blobModel != null)
            ;
        else {
            RasterSpan mesh = new RasterSpan(580, 1104, 1);
            mesh.addMaterial((short) 32767, (short) 1024, (short) 1024, (byte) 0, (short) 1024, (short) 0,
                    (short) 0, (byte) 0, (byte) 0, (byte) -81);
            mesh.addVertex(128, true, 0, 0);
            mesh.addVertex(-128, true, 0, 0);
            for (int ring = 0; ring <= 24; ring++) {
                int ringAngle = ring * 16384 / 24 & 0x3fff;
                int ringSin = TrigTables.sine[ringAngle];
                int ringCos = TrigTables.cosine[ringAngle];
                for (int step = 1; step < 24; step++) {
                    // With trig values scaled by 16384, the shifts by 7 and 21 give radius 128.
                    int angle = step * 8192 / 24;
                    int vertexY = TrigTables.cosine[angle] >> 7;
                    int vertexX = -(TrigTables.sine[angle] * ringSin >> 21);
                    int vertexZ = TrigTables.sine[angle] * ringCos >> 21;
                    mesh.addVertex(vertexY, true, vertexX, vertexZ);
                }
                if (ring > 0) {
                    // Ring r starts at vertex r*23+2 after the poles, e.g. ring 1 at 25 with its
                    // predecessor at 2.
                    int current = ring * 23 + 2;
                    int previous = current - 23;
                    // The strip's first and last faces meet the pole vertices 0 and 1; each middle
                    // step adds two triangles.
                    mesh.addFace(125, (byte) 0, 0, (short) 127, (short) 0, current, previous, (byte) 0, (byte) 0);
                    for (int step = 1; step < 23; step++) {
                        int nextPrevious = previous + 1;
                        int nextCurrent = current + 1;
                        mesh.addFace(120, (byte) 0, previous, (short) 127, (short) 0, current, nextPrevious, (byte) 0,
                                (byte) 0);
                        mesh.addFace(118, (byte) 0, nextPrevious, (short) 127, (short) 0, current, nextCurrent, (byte) 0,
                                (byte) 0);
                        previous = nextPrevious;
                        current = nextCurrent;
                    }
                    mesh.addFace(92, (byte) 0, current, (short) 127, (short) 0, 1, previous, (byte) 0, (byte) 0);
                }
            }
            // All faces are marked visible and the grouping and transparency data dropped before
            // building the shared model.
            mesh.visibleFaceCount = mesh.faceCount;
            mesh.vertexGroups = null;
            mesh.faceGroups = null;
            mesh.faceTransparency = null;
            blobModel = renderer.createModel(mesh, 51200, 33, 64, 768);
        }
    }

    /**
     * textureSize is 0 and no texture exists until computeLighting and prepare run.
     */
    ShadowRenderer(int shadowMode, int modelId, int posX, int posY, int posZ, int baseSize,
            int tint, boolean directional, int tiltX, int tiltY, int tiltZ) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.directional = directional;
        this.modelId = modelId;
        this.tint = tint;
        this.baseSize = baseSize;
        this.shadowMode = shadowMode;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.tiltZ = tiltZ;
    }

}
