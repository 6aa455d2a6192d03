/**
 * Draws a flat, top-down tile map of a loaded region, with its loc markers, overlay images and
 * object positions, onto a DrawTarget. Set-up runs in order: init stores the definition sources
 * and loads every sprite entry, selectSprite picks the entry whose archive, highlight and
 * projection later steps use, sizeX, sizeY and the offsets are set, allocate builds the per-tile
 * arrays, and loadRegion decodes, shades and collects objects. Every renderer field is static
 * shared state. setViewBounds fixes the tile rectangle and screen rectangle that renderScene,
 * collectVisibleObjects and drawSpriteOutline map between. clearCaches and release drop that state
 * again.
 */
class SceneRenderer {

    /**
     * Packed ARGB colours indexed by region tile index plus one, filled by computeTileColors. Slot
     * 0 stays 0, which drawTile treats as nothing to draw, so overlay ids index it directly.
     */
    private static int colorTable[] = null;

    /**
     * Base-layer underlay id per local tile, indexed x + y * sizeX. It is only needed until
     * loadRegion has shaded it, and loadRegion then sets it to null.
     */
    private static byte tileUnderlays[] = null;

    /**
     * Bits 16 to 23 of each base tile's shaded RGB colour. drawTiles rebuilds the colour as this
     * byte shifted left 16, ORed with tileTints.
     */
    private static byte tileShading[] = null;

    /**
     * Low 16 bits of each base tile's shaded RGB colour, paired with tileShading at the same
     * index.
     */
    private static short tileTints[] = null;

    /**
     * Base-layer overlay id per tile. It is read unsigned, and 0 means no overlay.
     */
    private static byte tileOverlayIds[] = null;

    /**
     * Rotation byte for the single inline loc of a base tile. The low 6 bits are the loc type and
     * bits 6 to 7 are the orientation, as read by drawTile and drawOverlays.
     */
    private static byte tileLocRotations[] = null;

    /**
     * Loc state per base tile, read unsigned. 0 means none, 65535 means the list is held in
     * locCache under (x << 16) | y, and any other value is the loc id plus one.
     */
    private static short tileLocCounts[] = null;

    /**
     * Overlay shape byte per base tile. The low 6 bits pick the shape, 0 meaning a full square,
     * and bits 6 to 7 give its rotation.
     */
    private static byte tileSubtypes[] = null;

    /**
     * Holds the id and rotation lists of base tiles that carry more than one loc, keyed by (x <<
     * 16) | y. The key only stays unique while y is between 0 and 65535.
     */
    private static NodeCache locCache = null;

    /**
     * Index 0 names the region data file read by loadRegion, and index 1 names the sprite group
     * entry that init lists.
     */
    private static final String[] FILE_NAMES = {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    private static MapRegion mapRegion = null;

    private static FloorDefs floorDefs = null;

    static ObjectDefs objectDefs = null;

    static ArchiveIndex archive = null;

    static OverlayDefs overlayDefs = null;

    static IntMixer locDefs = null;

    static Archive fileStore = null;

    /**
     * Sprite entries keyed by their id. init refills it, and findSpriteAt, collectSpritesAt,
     * getSprite and selectSprite read it.
     */
    private static NodeCache spriteCache = new NodeCache(16);

    /**
     * (int) of a value in [0, 11) gives 0 to 10, so this field falls in -5 to 5.
     */
    static int randomX = (int)(Math.random() * 11.0) - 5;

    static int sizeY = 0;

    /**
     * Refers to the same mask array object as TexturedPainter.masks and is passed back to
     * TexturedPainter.paintTriangle for shaped overlays.
     */
    static byte overlayMasks[][][] = TexturedPainter.masks;

    /**
     * World y of the local grid's origin. Region cells, spawn positions and view bounds all
     * subtract it to get local tile rows. The same holds for offsetX with columns.
     */
    static int offsetY = 0;

    /**
     * Falls in -8 to 8, by the same truncation as randomX.
     */
    static int randomY = (int)(Math.random() * 17.0) - 8;

    /**
     * Single-element scratch arrays that let one inline loc be passed as an id array and a
     * rotation array without allocating. Each draw call overwrites them, so nothing may keep them
     * across calls.
     */
    private static byte tmpBytes[] = new byte[1];

    private static short tmpShorts[] = new short[1];

    /**
     * Packed spawn positions and ids read by populateObjects. Only the first count entries are
     * used.
     */
    static SpawnList spawnList = null;

    /**
     * View bounds in local tile units, after setViewBounds has subtracted the offsets. Left and
     * bottom map to screenLeft and screenBottom, so rows grow upward on screen.
     */
    static int viewLeft = 0;

    static int viewRight = 0;

    static int viewTop = 0;

    /**
     * Width and height of the local tile grid. allocate uses them to size every per-tile array,
     * and tileGroups gets sizeX >> 6 by sizeY >> 6 chunks.
     */
    static int sizeX = 0;

    /**
     * Objects placed by populateObjects and addTileObjects. collectVisible returns this same list,
     * not a copy.
     */
    static LinkedList worldObjects = new LinkedList();

    /**
     * Pixel rectangle that the view is mapped onto. y grows downward, so tile row viewBottom lands
     * at screenBottom.
     */
    static int screenRight = 0;

    /**
     * Upper layers 1 to 3 of each tile, indexed [layer - 1][chunk x][chunk y]. Each entry is a
     * queue of TileLayer nodes for one 64x64 chunk and stays null if the chunk has no such layer.
     */
    private static NodeQueue tileGroups[][][] = null;

    static int screenBottom = 0;

    /**
     * Passed unchanged to TexturedPainter.paintTriangle for every shaped overlay.
     */
    static int lightLevel = 0;

    static int screenLeft = 0;

    static int screenTop = 0;

    /**
     * Chosen through selectSprite. loadRegion reads its archiveId, drawTiles its highlight and
     * populateObjects its project method, so it must be set before any of them runs.
     */
    static SpriteEntry selectedSprite = null;

    static int offsetX = 0;

    static int viewBottom = 0;

    static float scaleX;

    static float scaleY;

    /**
     * Recomputes the screen position of every world object with the given 16.16 scales and returns
     * the shared list so callers can iterate it straight away.
     */
    private static final LinkedList collectVisible(DrawTarget canvas, int scaleX, int scaleY, int offX, int offY) {
        // Uses the list's own first/next cursor, so nothing else may iterate worldObjects during
        // this loop.
        for(SceneObject sceneObject = (SceneObject)SceneRenderer.worldObjects.first(1401); sceneObject != null; sceneObject = (SceneObject)SceneRenderer.worldObjects.next((byte)-106)) {
            projectObject(canvas, sceneObject, scaleX, scaleY, offX, offY);
        }

        return SceneRenderer.worldObjects;
    }

    /**
     * Maps a local world position to screen pixels using 16.16 fixed-point scales and writes the
     * result into the object itself.
     */
    private static final void projectObject(DrawTarget canvas, SceneObject sceneObject, int scaleX, int scaleY, int offX, int offY) {
        // The sum is shifted as a whole because + binds tighter than >>. With scaleX 131072 (2.0)
        // and worldX 10 tiles right of viewLeft, screenX is screenLeft + 20.
        sceneObject.screenX = SceneRenderer.screenLeft + (offX + scaleX * (sceneObject.worldX - viewLeft) >> 16);
        // Rows count upward from viewBottom but screen y counts downward, so the offset is
        // subtracted from screenBottom.
        sceneObject.screenY = screenBottom - (offY + scaleY * (sceneObject.worldY - viewBottom) >> 16);
    }

    /**
     * Works out pixels per tile as 16.16 fixed-point values and passes them to drawTiles. The view
     * must have nonzero width and height, or the integer division throws ArithmeticException.
     */
    static final void renderScene(DrawTarget canvas) {
        int i = viewRight - viewLeft;
        int j = viewTop - viewBottom;
        // Example: a 512-pixel-wide screen over 256 tiles gives (512 << 16) / 256 = 131072, which
        // is two pixels per tile.
        int k = ((SceneRenderer.screenRight - SceneRenderer.screenLeft) << 16) / i;
        int l = ((SceneRenderer.screenBottom - SceneRenderer.screenTop) << 16) / j;
        drawTiles(canvas, k, l, 0, 0);
    }

    /**
     * Scans the sprite cache in its own order and returns the first loaded entry whose hitTest
     * accepts the point, or null if none does. collectSpritesAt returns all matches instead.
     */
    static final SpriteEntry findSpriteAt(int x, int y) {
        for(SpriteEntry sprite = (SpriteEntry)SceneRenderer.spriteCache.first(0); sprite != null; sprite = (SpriteEntry)SceneRenderer.spriteCache.next(-1)) {
            if(sprite.loaded && sprite.hitTest(x, 56, y)) {
                return sprite;
            }
        }

        return null;
    }

    /**
     * Turns each spawn entry into a SceneObject at its projected position. Entries the selected
     * sprite cannot project are skipped.
     */
    static final void populateObjects() {
        int out[] = new int[3];
        for(int i = 0; i < SceneRenderer.spawnList.count; i++) {
            // Each packed value holds a 2-bit field at bits 28 to 29 and two 14-bit fields at bits
            // 14 to 27 and 0 to 13. project fills out, and a false result drops the entry.
            if(!selectedSprite.project(SceneRenderer.spawnList.packed[i] >> 28 & 3, (byte)-18, SceneRenderer.spawnList.packed[i] & 0x3fff, SceneRenderer.spawnList.packed[i] >> 14 & 0x3fff, out)) {
                continue;
            }

            SceneObject sceneObject = new SceneObject(SceneRenderer.spawnList.ids[i]);
            // out[1] and out[2] come back in world units, and subtracting the offsets moves them
            // into the local grid that the view bounds use.
            sceneObject.worldX = out[1] - offsetX;
            sceneObject.worldY = out[2] - offsetY;
            worldObjects.add(123, sceneObject);
        }

    }

    /**
     * Gathers every loaded sprite entry whose hitTest accepts the point into a new list, in cache
     * order. The list is empty if nothing matches.
     */
    static final SpriteList collectSpritesAt(int x, int y) {
        SpriteList list = new SpriteList();
        for(SpriteEntry sprite = (SpriteEntry)spriteCache.first(0); sprite != null; sprite = (SpriteEntry)spriteCache.next(-1)) {
            if(sprite.loaded && sprite.hitTest(x, 123, y)) {
                list.add(sprite, (byte)-12);
            }
        }

        return list;
    }

    /**
     * Fills and outlines a polygon whose points are given relative to the object's tile position.
     * Consecutive point pairs form edges, and a closing edge joins the last point to the first.
     */
    static final void drawSpriteOutline(DrawTarget canvas, SceneObject sceneObject, ShapeDef shapeDef) {
        // A shape without points draws nothing.
        if(shapeDef.points == null) {
            return;
        }

        int screenPoints[] = new int[shapeDef.points.length];
        // points holds x,y pairs, so an array of length 8 gives four vertices.
        for(int i = 0; i < screenPoints.length / 2; i++) {
            int j = shapeDef.points[i * 2] + sceneObject.worldX;
            int k = shapeDef.points[i * 2 + 1] + sceneObject.worldY;
            // Plain integer proportions are used here rather than the 16.16 scale. With a
            // 512-pixel span over 256 tiles, a point 3 tiles right of viewLeft lands at screenLeft
            // + 6.
            screenPoints[i * 2] = screenLeft + (SceneRenderer.screenRight - SceneRenderer.screenLeft) * (j - viewLeft) / (viewRight - viewLeft);
            screenPoints[i * 2 + 1] = SceneRenderer.screenBottom - (SceneRenderer.screenBottom - SceneRenderer.screenTop) * (k - viewBottom) / (viewTop - viewBottom);
        }

        // The fill is drawn before the edges so the edges stay on top.
        PolygonRenderer.process(canvas, screenPoints, shapeDef.fillColor);
        // A positive edgeWidth selects the shaded edge call. colorIdx must hold an entry for each
        // vertex, because edge i uses colorIdx[i] and the closing edge uses the last entry.
        if(shapeDef.edgeWidth > 0) {
            for(int i = 0; i < (screenPoints.length / 2) - 1; i++) {
                int x1 = screenPoints[i * 2];
                int y1 = screenPoints[i * 2 + 1];
                int x2 = screenPoints[(i + 1) * 2];
                int y2 = screenPoints[(i + 1) * 2 + 1];
                // Orders the end points so x1 <= x2, and for vertical edges y1 <= y2, before
                // drawEdgeShaded receives them.
                if(x2 < x1) {
                    int t1 = x1;
                    int t2 = y1;
                    x1 = x2;
                    y1 = y2;
                    x2 = t1;
                    y2 = t2;
                } else if(x2 == x1 && y2 < y1) {
                    int s = y1;
                    y1 = y2;
                    y2 = s;
                }

                canvas.drawEdgeShaded(x1, y1, x2, y2, shapeDef.colors[shapeDef.colorIdx[i] & 0xff], 1, shapeDef.edgeWidth, shapeDef.edgeAlpha, shapeDef.edgeColor);
            }

            // The closing edge from the last vertex back to the first is ordered the same way and
            // coloured by the last colorIdx entry.
            int x1 = screenPoints[screenPoints.length - 2];
            int y1 = screenPoints[screenPoints.length - 1];
            int x2 = screenPoints[0];
            int y2 = screenPoints[1];
            if(x2 < x1) {
                int s = x1;
                x1 = x2;
                x2 = s;
                int t = y1;
                y1 = y2;
                y2 = t;
            } else if(x2 == x1 && y2 < y1) {
                int s = y1;
                y1 = y2;
                y2 = s;
            }

            canvas.drawEdgeShaded(x1, y1, x2, y2, shapeDef.colors[shapeDef.colorIdx[shapeDef.colorIdx.length - 1] & 0xff], 1, shapeDef.edgeWidth, shapeDef.edgeAlpha, shapeDef.edgeColor);
        } else {
            // Without an edge width the plain drawEdge call takes the points unordered, in the
            // argument order shown.
            for(int i = 0; i < (screenPoints.length / 2) - 1; i++) {
                canvas.drawEdge(shapeDef.colors[shapeDef.colorIdx[i] & 0xff], screenPoints[(i + 1) * 2 + 1], (byte)-87, screenPoints[i * 2 + 1], screenPoints[(i + 1) * 2], screenPoints[i * 2]);
            }

            // The closing edge, from the last vertex to the first.
            canvas.drawEdge(shapeDef.colors[shapeDef.colorIdx[shapeDef.colorIdx.length - 1] & 0xff], screenPoints[1], (byte)124, screenPoints[screenPoints.length - 1], screenPoints[0], screenPoints[screenPoints.length - 2]);
        }
    }

    // Blends floor colours over an 11x11 neighbourhood using running column and row sums.
    private static final void applyShading(byte underlays[], byte shades[], short tints[], int hueOffset, int lightnessOffset) {
        // Per-row running sums for the band of columns currently in the horizontal window. Each
        // floor adds hue, saturation, lightness and blend weight, and the count tracks how many
        // non-empty underlays are in the band.
        int columnHue[] = new int[SceneRenderer.sizeY];
        int columnSaturation[] = new int[SceneRenderer.sizeY];
        int columnLightness[] = new int[SceneRenderer.sizeY];
        int columnBlend[] = new int[SceneRenderer.sizeY];
        int columnCount[] = new int[SceneRenderer.sizeY];
        // Each step adds column l + 5 and removes column l - 5. At l = 0 the band holds columns 0
        // to 5, and at l = 5 it holds columns 1 to 10.
        for(int l = -5; l < SceneRenderer.sizeX; l++) {
            int addX = l + 5;
            int removeX = l - 5;
            for(int y = 0; y < SceneRenderer.sizeY; y++) {
                // Columns past the right edge are skipped, so the band simply shrinks near the
                // edges instead of wrapping.
                if(addX < SceneRenderer.sizeX) {
                    int underlay = underlays[addX + y * SceneRenderer.sizeX] & 0xff;
                    if(underlay > 0) {
                        FloorDef floor = floorDefs.getFloorDef(false, underlay - 1);
                        columnHue[y] += floor.hue;
                        columnSaturation[y] += floor.saturation;
                        columnLightness[y] += floor.lightness;
                        columnBlend[y] += floor.blend;
                        columnCount[y]++;
                    }
                }

                // Underlay 0 means no floor, so it was never added and is not removed. Ids are
                // one-based into floorDefs.
                if(removeX >= 0) {
                    int underlay = underlays[removeX + y * SceneRenderer.sizeX] & 0xff;
                    if(underlay > 0) {
                        FloorDef floor = floorDefs.getFloorDef(false, underlay - 1);
                        columnHue[y] -= floor.hue;
                        columnSaturation[y] -= floor.saturation;
                        columnLightness[y] -= floor.lightness;
                        columnBlend[y] -= floor.blend;
                        columnCount[y]--;
                    }
                }
            }

            // Output for column l starts only once l is inside the grid. The same add/remove sweep
            // then runs down the rows of the column sums.
            if(l >= 0) {
                int hueSum = 0;
                int saturationSum = 0;
                int lightnessSum = 0;
                int blendSum = 0;
                int count = 0;
                // Row j2 + 5 is added and row j2 - 5 removed, so each output tile averages the
                // rectangle of tiles around it that have a floor.
                for(int j2 = -5; j2 < SceneRenderer.sizeY; j2++) {
                    int addY = j2 + 5;
                    if(addY < SceneRenderer.sizeY) {
                        hueSum += columnHue[addY];
                        saturationSum += columnSaturation[addY];
                        lightnessSum += columnLightness[addY];
                        blendSum += columnBlend[addY];
                        count += columnCount[addY];
                    }

                    int removeY = j2 - 5;
                    if(removeY >= 0) {
                        hueSum -= columnHue[removeY];
                        saturationSum -= columnSaturation[removeY];
                        lightnessSum -= columnLightness[removeY];
                        blendSum -= columnBlend[removeY];
                        count -= columnCount[removeY];
                    }

                    if(j2 >= 0) {
                        // A tile with no underlay of its own gets colour 0 even when its
                        // neighbours have floors.
                        if((underlays[l + j2 * SceneRenderer.sizeX] & 0xff) == 0) {
                            shades[l + j2 * SceneRenderer.sizeX] = 0;
                            tints[l + j2 * SceneRenderer.sizeX] = 0;
                        } else {
                            int hsl = 0;
                            // Hue is weighted by blend, and saturation and lightness are plain
                            // means over count. When the window holds no blend weight, hsl stays
                            // 0.
                            if(blendSum != 0) {
                                hsl = ColorUtil.hsl((hueSum * 256) / blendSum, saturationSum / count, -193, lightnessSum / count);
                            }

                            // Lightness is the low 7 bits and is clamped to 0 to 127. Example:
                            // lightness 120 with an offset of 20 gives 140, which becomes 127.
                            int lightness = (hsl & 0x7f) + lightnessOffset;
                            if(lightness < 0) {
                                lightness = 0;
                            } else if(lightness > 127) {
                                lightness = 127;
                            }

                            // Bits 10 to 15 are the hue and take the offset, with overflow past
                            // bit 15 masked away so hue wraps. Bits 7 to 9 keep the original
                            // saturation, and the clamped lightness goes in the low 7 bits.
                            hsl = ((hsl + hueOffset) & 0xfc00) + (hsl & 0x380) + lightness;
                            // The same three steps as in tileColor turn the adjusted HSL value
                            // into an RGB value taken from Palette.palette.
                            int rgb = ColorPacker.scaleLightness(96, -1552024121, hsl);
                            rgb = Palette.palette[HashUtil.hash(rgb, -1316513693) & 0xffff];
                            // The RGB value is split across two arrays. An RGB result of 0 reads
                            // back in drawTiles as no colour.
                            shades[l + j2 * SceneRenderer.sizeX] = (byte)(rgb >> 16 & 0xff);
                            tints[l + j2 * SceneRenderer.sizeX] = (short)(rgb & 0xffff);
                        }
                    }
                }

            }
        }

    }

    /**
     * Fills colorTable so that slot k + 1 holds the colour of region tile k. allocate must already
     * have sized colorTable from mapRegion.size.
     */
    static final void computeTileColors(World world, int hueOffset, int lightnessOffset) {
        for(int k = 0; k < mapRegion.size; k++) {
            colorTable[k + 1] = tileColor(world, k, hueOffset, lightnessOffset);
        }

    }

    /**
     * Stores the definition sources in the static fields, then reloads the sprite cache from the
     * sprite group entry.
     */
    static final void init(Archive fileStore, MapRegion mapRegion, FloorDefs floorDefs, ObjectDefs objectDefs, ArchiveIndex archive, OverlayDefs overlayDefs, IntMixer locDefs) {
        SceneRenderer.fileStore = fileStore;
        SceneRenderer.mapRegion = mapRegion;
        SceneRenderer.floorDefs = floorDefs;
        SceneRenderer.objectDefs = objectDefs;
        SceneRenderer.archive = archive;
        SceneRenderer.overlayDefs = overlayDefs;
        SceneRenderer.locDefs = locDefs;
        // Old entries are dropped first, so sprites from an earlier init do not linger.
        spriteCache.clear(false);
        // The group index found here is also passed to SpriteLoader with each file, along with the
        // store.
        int i = SceneRenderer.fileStore.findEntry(true, FILE_NAMES[1]);
        int sprites[] = SceneRenderer.fileStore.listFiles(2, i);
        // If listFiles returns null, the cache stays empty and the method carries on.
        if(sprites != null) {
            for(int sprite = 0; sprite < sprites.length; sprite++) {
                SpriteEntry spriteEntry = SpriteLoader.load(SceneRenderer.fileStore, sprites[sprite], (byte)-119, i);
                spriteCache.put(-12680, spriteEntry.id, spriteEntry);
            }

        }
        MemoryUtil.trim(false, true, 1024);
    }

    /**
     * Returns the cached sprite entry with the given id without changing the selection.
     */
    static final SpriteEntry getSprite(int i) {
        return (SpriteEntry)spriteCache.get(i, 82);
    }

    /**
     * Draws the visible map in three passes: base tiles, then base loc overlay images across a
     * 16-tile margin, then each upper layer's tiles followed by that layer's overlay images. dx
     * and dy are 16.16 pixels per tile. Each tile's pixel edges come from its own index and the
     * next one, so neighbouring tiles meet with no gaps.
     */
    private static final void drawTiles(DrawTarget canvas, int dx, int dy, int offX, int offY) {
        int tilesX = viewRight - viewLeft;
        int tilesY = viewTop - viewBottom;
        // A partly visible last column or row is included when it still lies inside the grid.
        if(viewRight < SceneRenderer.sizeX) {
            tilesX++;
        }

        if(viewTop < SceneRenderer.sizeY) {
            tilesY++;
        }

        // Tiles that round to zero width are skipped, which happens when dx is below 1.0.
        for(int screenTx = 0; screenTx < tilesX; screenTx++) {
            // Example with dx = 98304 (1.5): tile 1 spans from screenLeft + 1 to screenLeft + 3,
            // so its width is 2.
            int screenX = screenLeft + ((offX + dx * screenTx) >> 16);
            int tileWidth = screenLeft + ((offX + dx * (screenTx + 1)) >> 16) - screenX;
            if(tileWidth > 0) {
                int tx = viewLeft + screenTx;
                // Columns outside the grid get only background fill, so the edge of the map shows
                // as the default pattern.
                if(tx < 0 || tx >= SceneRenderer.sizeX) {
                    for(int screenTy = 0; screenTy < tilesY; screenTy++) {
                        int screenY = screenBottom - ((offY + dy * (screenTy + 1)) >> 16);
                        int tileHeight = (screenBottom - ((offY + dy * screenTy) >> 16)) - screenY;
                        int defaultColor = 0;
                        // A highlight on the selected sprite replaces the pattern with one opaque
                        // colour.
                        if(selectedSprite.highlight != -1) {
                            defaultColor = -16777216 | selectedSprite.highlight;
                        } else if((screenTx + viewLeft & 4) != (screenTy + viewTop & 4)) {
                            defaultColor = -11840664;
                        } else {
                            defaultColor = colorTable[mapRegion.baseColor + 1];
                        }

                        // A zero background turns opaque black, so some fill is always drawn.
                        if(defaultColor == 0) {
                            defaultColor = -16777216;
                        }
                        canvas.fillRect(screenX, screenY, tileWidth, tileHeight, defaultColor, 0);
                    }

                    continue;
                } else {
                    // Tile rows are laid out upward from screenBottom, so screenY is the top edge
                    // of row screenTy + 1.
                    for(int screenTy = 0; screenTy < tilesY; screenTy++) {
                        int screenY = screenBottom - ((offY + dy * (screenTy + 1)) >> 16);
                        int tileHeight = (screenBottom - ((offY + dy * screenTy) >> 16)) - screenY;
                        if(tileHeight > 0) {
                            int ty = screenTy + viewBottom;
                            int tileIdx = tx + ty * SceneRenderer.sizeX;
                            int tileColor = 0;
                            int overlay = 0;
                            int locCount = 0;
                            // Rows outside the grid keep colour, overlay and locs at 0 and so fall
                            // through to the background fill.
                            if(ty >= 0 && ty < SceneRenderer.sizeY) {
                                // Rebuilds the 24-bit RGB value split by applyShading. A non-zero
                                // result is made fully opaque, while 0 stays meaning no floor.
                                tileColor = (tileShading[tileIdx] & 0xff) << 16 | tileTints[tileIdx] & 0xffff;
                                if(tileColor != 0) {
                                    tileColor |= 0xff000000;
                                }

                                overlay = tileOverlayIds[tileIdx] & 0xff;
                                locCount = tileLocCounts[tileIdx] & 0xffff;
                            }

                            // Only a tile with no floor, no overlay and no locs shows the
                            // background. Any one of these sends it to drawTile.
                            if(tileColor == 0 && overlay == 0 && locCount == 0) {
                                int defaultColor = 0;
                                if(selectedSprite.highlight != -1) {
                                    defaultColor = -16777216 | selectedSprite.highlight;
                                } else if((screenTx + viewLeft & 4) != (screenTy + viewTop & 4)) {
                                    defaultColor = -11840664;
                                } else {
                                    defaultColor = colorTable[mapRegion.baseColor + 1];
                                }

                                if(defaultColor == 0) {
                                    defaultColor = -16777216;
                                }
                                canvas.fillRect(screenX, screenY, tileWidth, tileHeight, defaultColor, 0);
                            } else {
                                // drawAll is true for the base layer, so drawTile fills the tile
                                // even when its colours are 0.
                                if(locCount > 0) {
                                    // The sentinel means the locs are in locCache. If no list is
                                    // found there, the tile is not drawn at all.
                                    if(locCount == 65535) {
                                        ShapeList shapeList = (ShapeList)locCache.get((tx << 16) | ty, 45);
                                        if(shapeList != null) {
                                            drawTile(canvas, screenX, screenY, tileWidth, tileHeight, tileColor, overlay, tileSubtypes[tileIdx], shapeList.ids, shapeList.rotations, true);
                                        }
                                    } else {
                                        // The stored count is the inline loc id plus one, so one
                                        // is taken back off.
                                        tmpShorts[0] = (short)(locCount - 1);
                                        tmpBytes[0] = tileLocRotations[tileIdx];
                                        drawTile(canvas, screenX, screenY, tileWidth, tileHeight, tileColor, overlay, tileSubtypes[tileIdx], tmpShorts, tmpBytes, true);
                                    }
                                } else {
                                    // Floor or overlay only, with no loc lines.
                                    drawTile(canvas, screenX, screenY, tileWidth, tileHeight, tileColor, overlay, tileSubtypes[tileIdx], null, null, true);
                                }
                            }
                        }
                    }

                }
            }
        }

        // Overlay images can be larger than a tile and are drawn upward from their tile's bottom
        // edge, so tiles up to 16 beyond the view are also visited to let their images reach in.
        for(int screenTx = -16; screenTx < tilesX + 16; screenTx++) {
            int screenX = screenLeft + ((offX + dx * screenTx) >> 16);
            int tileWidth = screenLeft + ((offX + dx * (screenTx + 1)) >> 16) - screenX;
            if(tileWidth > 0) {
                int tx = screenTx + viewLeft;
                if(tx < 0 || tx >= SceneRenderer.sizeX) {
                    continue;
                }

                for(int screenTy = -16; screenTy < tilesY + 16; screenTy++) {
                    int screenY = screenBottom - ((offY + dy * (screenTy + 1)) >> 16);
                    int tileHeight = (screenBottom - ((offY + dy * screenTy) >> 16)) - screenY;
                    if(tileHeight > 0) {
                        int ty = screenTy + viewBottom;
                        if(ty >= 0 && ty < SceneRenderer.sizeY) {
                            int idx = tx + ty * SceneRenderer.sizeX;
                            int locCount = tileLocCounts[idx] & 0xffff;
                            if(locCount > 0) {
                                if(locCount == 65535) {
                                    ShapeList shapeList = (ShapeList)locCache.get((tx << 16) | ty, 76);
                                    if(shapeList != null) {
                                        drawOverlays(canvas, screenX, screenY, tileWidth, tileHeight, shapeList.ids, shapeList.rotations);
                                    }
                                } else {
                                    tmpShorts[0] = (short)(locCount - 1);
                                    tmpBytes[0] = tileLocRotations[tx + ty * SceneRenderer.sizeX];
                                    drawOverlays(canvas, screenX, screenY, tileWidth, tileHeight, tmpShorts, tmpBytes);
                                }
                            } else {
                                drawOverlays(canvas, screenX, screenY, tileWidth, tileHeight, null, null);
                            }
                        }
                    }
                }

            }
        }

        // Converts the view to 64-tile chunk indices and clamps them to the tileGroups array.
        // Example: viewLeft 130 gives chunk 2.
        int tgMinX = viewLeft >> 6;
        int tgMinY = viewBottom >> 6;
        if(tgMinX < 0) tgMinX = 0;
        if(tgMinY < 0) tgMinY = 0;
        int tgMaxX = viewRight >> 6;
        int tgMaxY = viewTop >> 6;
        if(tgMaxX >= tileGroups[0].length) tgMaxX = tileGroups[0].length - 1;
        if(tgMaxY >= tileGroups[0][0].length) tgMaxY = tileGroups[0][0].length - 1;

        // Each layer draws its tiles and then its overlay images before the next layer starts, so
        // higher layers cover lower ones.
        for(int level = 0; level < 3; level++) {
            for(int rx = tgMinX; rx <= tgMaxX; rx++) {
                for(int ry = tgMinY; ry <= tgMaxY; ry++) {
                    NodeQueue tileGroup = tileGroups[level][rx][ry];
                    if(tileGroup == null) continue;
                    // Each chunk's world origin is rebuilt from its index plus the offset in
                    // chunks, and the offsets are then taken off again to get local tile
                    // coordinates.
                    int baseX = (rx + (offsetX >> 6)) * 64;
                    int baseY = (ry + (offsetY >> 6)) * 64;
                    // drawAll is false here, so upper-layer tiles with no colour and no overlay
                    // leave the layers below visible.
                    for(TileLayer tileObject = (TileLayer)tileGroup.first(200); tileObject != null; tileObject = (TileLayer)tileGroup.next(false)) {
                        int lx = baseX + tileObject.localX - offsetX - viewLeft;
                        int ly = baseY + tileObject.localY - offsetY - viewBottom;
                        int left = screenLeft + ((offX + dx * lx) >> 16);
                        int right = screenLeft + ((offX + dx * (lx + 1)) >> 16);
                        int top = screenBottom - ((offY + dy * (ly + 1)) >> 16);
                        int oh = screenBottom - ((offY + dy * ly) >> 16);
                        // The TileLayer's shape byte goes in as the overlay shape, with the same
                        // rotation bits as tileSubtypes.
                        drawTile(canvas, left, top, right - left, oh - top, tileObject.color, tileObject.overlay & 255, tileObject.shape, tileObject.locIds, tileObject.locRotations, false);
                    }
                }
            }


            // The second sweep over the same chunks draws only overlay images, so they sit above
            // all of this layer's tiles.
            for(int rx = tgMinX; rx <= tgMaxX; rx++) {
                for(int ry = tgMinY; ry <= tgMaxY; ry++) {
                    NodeQueue tileGroup = tileGroups[level][rx][ry];
                    if(tileGroup == null) continue;
                    int baseX = (rx + (offsetX >> 6)) * 64;
                    int baseY = (ry + (offsetY >> 6)) * 64;
                    for(TileLayer tileObject = (TileLayer)tileGroup.first(200); tileObject != null; tileObject = (TileLayer)tileGroup.next(false)) {
                        int lx = baseX + tileObject.localX - offsetX - viewLeft;
                        int ly = baseY + tileObject.localY - offsetY - viewBottom;
                        int left = screenLeft + ((offX + dx * lx) >> 16);
                        int right = screenLeft + ((offX + dx * (lx + 1)) >> 16);
                        int top = screenBottom - ((offY + dy * (ly + 1)) >> 16);
                        int oh = screenBottom - ((offY + dy * ly) >> 16);
                        drawOverlays(canvas, left, top, right - left, oh - top, tileObject.locIds, tileObject.locRotations);
                    }
                }
            }
        }
    }

    /**
     * Picks a colour for one region tile: its floor colour first, then its material colour, then
     * its overlay colour. It returns 0 when none applies, which drawTile treats as not drawn.
     */
    private static final int tileColor(World world, int index, int hueOffset, int lightnessOffset) {
        MapTile tile = mapRegion.getTile(index, (byte)124);
        if(tile == null) {
            return 0;
        }

        int materialId = tile.materialId;
        // A transparent material counts as no material, so the tile falls through to its overlay
        // colour.
        if(materialId >= 0 && world.getMaterial(materialId, -44).transparent) {
            materialId = -1;
        }

        int color;
        // Floor colours take the hue and lightness offsets in the same way as applyShading.
        if(tile.floorColor >= 0) {
            int hsl = tile.floorColor;
            int lightness = (hsl & 0x7f) + lightnessOffset;
            if(lightness < 0) {
                lightness = 0;
            } else if(lightness > 127) {
                lightness = 127;
            }

            // Example: hue field 0xfc00 with hueOffset 0x400 sums to 0x10000, and masking with
            // 0xfc00 wraps the hue to 0.
            hsl = ((hsl + hueOffset) & 0xfc00) + (hsl & 0x380) + lightness;
            int rgb = ColorPacker.scaleLightness(96, -1552024121, hsl);
            rgb = Palette.palette[HashUtil.hash(rgb, -1316513693) & 0xffff];
            color = 0xff000000 | rgb;
        } else if(materialId >= 0) {
            int hsl = world.getMaterial(materialId, -69).color;
            int rgb = ColorPacker.scaleLightness(96, -1552024121, hsl);
            rgb = Palette.palette[HashUtil.hash(rgb, -1316513693) & 0xffff];
            color = 0xff000000 | rgb;
        } else if(tile.overlayColor == -1) {
            color = 0;
        } else {
            int hsl = tile.overlayColor;
            int lightness = (hsl & 0x7f) + lightnessOffset;
            if(lightness < 0) {
                lightness = 0;
            } else if(lightness > 127) {
                lightness = 127;
            }

            hsl = ((hsl + hueOffset) & 0xfc00) + (hsl & 0x380) + lightness;
            int rgb = ColorPacker.scaleLightness(96, -1552024121, hsl);
            rgb = Palette.palette[HashUtil.hash(rgb, -1316513693) & 0xffff];
            color = 0xff000000 | rgb;
        }

        return color;
    }

    /**
     * Drops every static reference held by the renderer. init uses spriteCache without recreating
     * it and the drawing methods use worldObjects and the tmp arrays, so none of them may run
     * after this.
     */
    public static void release() {
        mapRegion = null;
        floorDefs = null;
        objectDefs = null;
        archive = null;
        overlayDefs = null;
        locDefs = null;
        selectedSprite = null;
        fileStore = null;
        spriteCache = null;
        overlayMasks = null;
        tmpShorts = null;
        tmpBytes = null;
        spawnList = null;
        worldObjects = null;
        colorTable = null;
        tileUnderlays = null;
        tileShading = null;
        tileTints = null;
        tileOverlayIds = null;
        tileSubtypes = null;
        tileLocCounts = null;
        tileLocRotations = null;
        locCache = null;
        tileGroups = null;
    }

    /**
     * Draws the overlay image of each loc that has one, sized from the tile's pixel size and
     * anchored to the tile's bottom-left corner. Locs whose definition has overlayId -1 are left
     * to drawTile's line markers.
     */
    private static final void drawOverlays(DrawTarget canvas, int x, int y, int width, int height, short locIds[], byte locRotations[]) {
        if(locIds == null) {
            return;
        }

        for(int i = 0; i < locIds.length; i++) {
            ObjectDef objectDef = objectDefs.getObjectDef(locIds[i] & 0xffff, -110);
            int overlayId = objectDef.overlayId;
            if(overlayId != -1) {
                SpriteDef spriteDef = overlayDefs.getSpriteDef(overlayId, (byte)-118);
                // The image is requested with the loc's orientation (bits 6 to 7) only when the
                // definition uses rotation, and with its alpha flag only when it uses alpha. A
                // null image is skipped.
                Bitmap bitmap = spriteDef.getImage(objectDef.useAlpha ? objectDef.alphaFlag : false, canvas, 26358, objectDef.useRotation ? locRotations[i] >> 6 & 3 : 0);
                if(bitmap == null) {
                    continue;
                }

                // By default the image is a quarter of its own pixel size per tile pixel. Example:
                // an 8-pixel-wide image on a 3-pixel tile gives 8 * 3 >> 2 = 6 pixels.
                int spriteWidth = bitmap.width() * width >> 2;
                int spriteHeight = bitmap.height() * height >> 2;
                // A scaled image spans a whole number of tiles instead, given by the definition's
                // width and height scales.
                if(spriteDef.scaled) {
                    int widthScale = objectDef.widthScale;
                    int heightScale = objectDef.heightScale;
                    // Bit 6 is set for orientations 1 and 3, which turn the footprint a quarter
                    // turn, so width and height swap.
                    if((locRotations[i] >> 6 & 1) == 1) {
                        int j = widthScale;
                        widthScale = heightScale;
                        heightScale = j;
                    }

                    spriteWidth = widthScale * width;
                    spriteHeight = heightScale * height;
                }

                // A size that rounds to zero is skipped.
                if(spriteWidth != 0 && spriteHeight != 0) {
                    if(spriteDef.tint != 0) {
                        // Subtracting spriteHeight and adding height lines the image's bottom up
                        // with the tile's bottom, so taller images grow upward.
                        bitmap.draw(x, y - spriteHeight + height, spriteWidth, spriteHeight, 0, 0xff000000 | spriteDef.tint, 1);
                    } else {
                        bitmap.draw(x, y - spriteHeight + height, spriteWidth, spriteHeight);
                    }
                }
            }
        }

    }

    /**
     * Stores the tile view in local units by taking off the offsets, so offsetX and offsetY must
     * be set before this is called, and stores the screen rectangle as given.
     */
    static final void setViewBounds(int viewLeft, int viewTop, int viewRight, int viewBottom, int screenLeft, int screenTop, int screenRight, int screenBottom) {
        SceneRenderer.viewLeft = viewLeft - offsetX;
        SceneRenderer.viewTop = viewTop - offsetY;
        SceneRenderer.viewRight = viewRight - offsetX;
        SceneRenderer.viewBottom = viewBottom - offsetY;
        SceneRenderer.screenLeft = screenLeft;
        SceneRenderer.screenTop = screenTop;
        SceneRenderer.screenRight = screenRight;
        SceneRenderer.screenBottom = screenBottom;
    }

    /**
     * Decodes the selected entry's region file into the per-tile arrays and tile groups, shades
     * every layer, then turns its locs into world objects. allocate must have run for the current
     * sizeX and sizeY, and selectedSprite must be set.
     */
    static final void loadRegion(DrawTarget canvas, int hueOffset, int lightnessOffset) {
        BitReader region = new BitReader(fileStore.readFile(FILE_NAMES[0], 0, selectedSprite.archiveId));
        // The header holds two lists, each a count byte followed by that many one-byte ids.
        // decodeTile's small index values pick from these lists.
        int underlayCount = region.readUnsignedByte(255);
        int underlayIds[] = new int[underlayCount];
        for(int i = 0; i < underlayCount; i++) {
            underlayIds[i] = region.readUnsignedByte(255);
        }

        int overlayCount = region.readUnsignedByte(255);
        int overlayIds[] = new int[overlayCount];
        for(int i = 0; i < overlayCount; i++) {
            overlayIds[i] = region.readUnsignedByte(255);
        }

        // Records run until the buffer is used up. Each record starts with a tag and the chunk's x
        // and y.
        while(region.position < region.bytes.length) {
            int tag = region.readUnsignedByte(255);
            // Tag 0 covers a whole 64x64 chunk with 4096 tile records. Any other tag covers one
            // 8x8 block, picked by two further bytes, with 64 records.
            if(tag == 0) {
                int tileX = region.readUnsignedByte(255);
                int tileY = region.readUnsignedByte(255);
                // The inner loop runs over y, so tile records appear in column order: all 64 cells
                // of one column before the next.
                for(int subX = 0; subX < 64; subX++) {
                    for(int subY = 0; subY < 64; subY++) {
                        int cellX = tileX * 64 + subX;
                        int cellY = tileY * 64 + subY;
                        decodeTile(canvas, region, tileX, tileY, cellX - offsetX, cellY - offsetY, underlayIds, overlayIds);
                    }

                }
            } else {
                // Example: chunk (2, 3) with block (1, 4) gives cells x 136 to 143 and y 224 to
                // 231 before the offsets are taken off.
                int tileX = region.readUnsignedByte(255);
                int tileY = region.readUnsignedByte(255);
                int subX = region.readUnsignedByte(255);
                int subY = region.readUnsignedByte(255);
                for(int mx = 0; mx < 8; mx++) {
                    for(int my = 0; my < 8; my++) {
                        int cellX = tileX * 64 + subX * 8 + mx;
                        int cellY = tileY * 64 + subY * 8 + my;
                        decodeTile(canvas, region, tileX, tileY, cellX - offsetX, cellY - offsetY, underlayIds, overlayIds);
                    }

                }
            }
        }

        byte shadeMap[] = null;
        // Fresh colour arrays are created here. shadeMap aliases tileShading, so every
        // applyShading pass below writes into the same two arrays.
        tileShading = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
        tileTints = new short[SceneRenderer.sizeX * SceneRenderer.sizeY];
        shadeMap = tileShading;
        // Each upper layer is copied into a full-size grid, shaded, and its results written back
        // into its TileLayer nodes before the next layer overwrites the shared arrays.
        for(int level = 0; level < 3; level++) {
            byte grid[] = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
            // Chunk index times 64 plus the node's local position gives the tile's place in the
            // grid.
            for(int gx = 0; gx < tileGroups[level].length; gx++) {
                for(int gy = 0; gy < tileGroups[level][0].length; gy++) {
                    NodeQueue tileGroup = tileGroups[level][gx][gy];
                    if(tileGroup != null) {
                        for(TileLayer tileObject = (TileLayer)tileGroup.first(200); tileObject != null; tileObject = (TileLayer)tileGroup.next(false)) {
                            int tileIdx = gx * 64 + tileObject.localX + (gy * 64 + tileObject.localY) * SceneRenderer.sizeX;
                            grid[tileIdx] = (byte)tileObject.color;
                        }
                    }
                }
            }

            // Grid cells that no node of this layer covers stay 0 and are shaded as empty.
            applyShading(grid, shadeMap, tileTints, hueOffset, lightnessOffset);
            for(int gx = 0; gx < tileGroups[level].length; gx++) {
                for(int gy = 0; gy < tileGroups[level][0].length; gy++) {
                    NodeQueue tileGroup = tileGroups[level][gx][gy];
                    if(tileGroup != null) {
                        for(TileLayer tileObject = (TileLayer)tileGroup.first(200); tileObject != null; tileObject = (TileLayer)tileGroup.next(false)) {
                            int tileIdx = gx * 64 + tileObject.localX + (gy * 64 + tileObject.localY) * SceneRenderer.sizeX;
                            // The shaded value is packed the same way as in drawTiles, and made
                            // opaque only when non-zero.
                            tileObject.color = (shadeMap[tileIdx] & 0xff) << 16 | tileTints[tileIdx] & 0xffff;
                            if(tileObject.color != 0)
                                tileObject.color |= 0xff000000;
                        }

                    }
                }

            }

        }

        // The base layer is shaded last, so tileShading and tileTints hold its colours once
        // loading ends.
        applyShading(tileUnderlays, shadeMap, tileTints, hueOffset, lightnessOffset);
        // The underlays are no longer needed once shaded.
        tileUnderlays = null;
        // Runs after decoding, because it reads tileLocCounts, locCache and the tile groups.
        addTileObjects();
    }

    /**
     * Drops the per-region arrays and caches while keeping the definitions, sprites and
     * worldObjects. allocate must run again before the next loadRegion or draw.
     */
    static final void clearCaches() {
        tileUnderlays = null;
        tileShading = null;
        tileTints = null;
        tileOverlayIds = null;
        tileSubtypes = null;
        tileLocCounts = null;
        tileLocRotations = null;
        locCache = null;
        tileGroups = null;
        colorTable = null;
    }

    /**
     * Draws one tile's floor or overlay and then the line markers of its locs. drawAll true (base
     * layer) always fills the tile. With false (upper layers), a tile with no colour and no
     * overlay leaves the tile area untouched.
     */
    private static final void drawTile(DrawTarget canvas, int x, int y, int width, int height, int primaryColor, int tileType, int shapeType, short locIds[], byte locRotations[], boolean drawAll) {
        if(drawAll || primaryColor != 0 || tileType > 0) {
            // No overlay means a plain fill with the floor colour, even when that colour is 0 on
            // the base layer.
            if(tileType == 0) {
                canvas.fillRect(x, y, width, height, primaryColor, 0);
            } else {
                // The low 6 bits select the overlay shape. Shape 0, or a tile only one pixel wide
                // or high, falls back to a flat fill in the overlay's colorTable colour.
                int shape = shapeType & 0x3f;
                if(shape == 0 || width <= 1 || height <= 1) {
                    int color = colorTable[tileType];
                    if(drawAll || color != 0) {
                        canvas.fillRect(x, y, width, height, color, 0);
                    }

                } else {
                    // Shaped overlays are drawn by TexturedPainter, with bits 6 to 7 of shapeType
                    // as the shape's rotation. The floor colour is also passed in for the part the
                    // shape does not cover.
                    int flags = drawAll ? 0 : 1;
                    TexturedPainter.paintTriangle(colorTable[tileType], 3, flags, shapeType >> 6 & 3, width, overlayMasks, x, y, lightLevel, canvas, primaryColor, height, shape);
                }
            }
        }
        // Upper-layer tiles with no locs stop here.
        if(locIds == null) {
            return;
        }

        // The far edge pixel. For a one-pixel tile it is the same pixel as the near edge.
        int rightX;
        if(width == 1) {
            rightX = x;
        } else {
            rightX = x + width - 1;
        }
        int bottomY;
        if(height == 1) {
            bottomY = y;
        } else {
            bottomY = y + height - 1;
        }
        // Only loc types 0, 2, 3 and 9 that have no overlay image get markers. Other types draw
        // nothing here.
        for(int i = 0; i < locIds.length; i++) {
            int flags = locRotations[i] & 0x3f;
            if(flags == 0 || flags == 2 || flags == 3 || flags == 9) {
                ObjectDef objectDef = objectDefs.getObjectDef(locIds[i] & 0xffff, -108);
                // Locs with an overlay image are left to drawOverlays.
                if(objectDef.overlayId == -1) {
                    int color = -3355444;
                    // A shadowed value of 1 switches the marker to the second colour.
                    if(objectDef.shadowed == 1) {
                        color = -3407872;
                    }
                    // Orientation is bits 6 to 7 of the rotation byte, in the range 0 to 3.
                    int orientation = locRotations[i] >> 6 & 3;
                    // Type 0 draws one wall edge. Orientations 0, 1, 2 and 3 draw the left, top,
                    // right and bottom edge, with y growing downward on screen.
                    if(flags == 0) {
                        if(orientation == 0) {
                            canvas.drawVLine(x, y, height, color, 0);
                        } else if(orientation == 1) {
                            canvas.drawHLine(x, y, width, color, 0);
                        } else if(orientation == 2) {
                            canvas.drawVLine(rightX, y, height, color, 0);
                        } else {
                            canvas.drawHLine(x, bottomY, width, color, 0);
                        }
                    } else if(flags == 2) {
                        // Type 2 draws two edges meeting at a corner. The vertical edge uses
                        // colour value -1 rather than the loc colour, and the orientation picks
                        // which corner.
                        if(orientation == 0) {
                            canvas.drawVLine(x, y, height, -1, 0);
                            canvas.drawHLine(x, y, width, color, 0);
                        } else if(orientation == 1) {
                            canvas.drawVLine(rightX, y, height, -1, 0);
                            canvas.drawHLine(x, y, width, color, 0);
                        } else if(orientation == 2) {
                            canvas.drawVLine(rightX, y, height, -1, 0);
                            canvas.drawHLine(x, bottomY, width, color, 0);
                        } else {
                            canvas.drawVLine(x, y, height, -1, 0);
                            canvas.drawHLine(x, bottomY, width, color, 0);
                        }
                    } else if(flags == 3) {
                        // Type 3 marks only one corner pixel, going clockwise from top-left as
                        // orientation rises.
                        if(orientation == 0) {
                            canvas.drawHLine(x, y, 1, color, 0);
                        } else if(orientation == 1) {
                            canvas.drawHLine(rightX, y, 1, color, 0);
                        } else if(orientation == 2) {
                            canvas.drawHLine(rightX, bottomY, 1, color, 0);
                        } else {
                            canvas.drawHLine(x, bottomY, 1, color, 0);
                        }
                    } else if(flags == 9) {
                        // Type 9 draws a diagonal of height pixels. Orientations 0 and 2 run from
                        // bottom-left toward top-right, and 1 and 3 from top-left downward. Both
                        // axes step by height, so on a non-square tile the line does not end
                        // exactly at the far corner.
                        if(orientation == 0 || orientation == 2) {
                            for(int k = 0; k < height; k++) {
                                canvas.drawHLine(x + k, bottomY - k, 1, color, 0);
                            }

                        } else {
                            for(int k = 0; k < height; k++) {
                                canvas.drawHLine(x + k, y + k, 1, color, 0);
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Makes the cached sprite entry with the given id the current selection. If no entry has that
     * id, the selection becomes null.
     */
    static final void selectSprite(int i) {
        selectedSprite = (SpriteEntry)spriteCache.get(i, 39);
    }

    // Reads one tile record: either a single indexed value or up to four stacked layers with optional locs.
    private static final void decodeTile(DrawTarget canvas, BitReader reader, int mapX, int mapY, int tileX, int tileY, int underlayIds[], int overlayIds[]) {
        // Bit 0 selects the record form. When it is clear, bit 1 picks underlay (0) or overlay (1)
        // and bits 2 to 7 hold an index. Example: 0x16 is an overlay with index 5, giving
        // overlayIds[5].
        int flags = reader.readUnsignedByte(255);
        if((flags & 1) == 0) {
            boolean isUnderlay = (flags & 2) == 0;
            int indexValue = flags >> 2 & 0x3f;
            // Index 62 leaves the tile exactly as it was.
            if(indexValue == 62) {
                return;
            }
            int tileType;
            // Index 63 means the id follows as its own byte instead of coming from the header
            // list.
            if(indexValue == 63) {
                tileType = reader.readUnsignedByte(255);
            } else if(isUnderlay) {
                tileType = underlayIds[indexValue];
            } else {
                tileType = overlayIds[indexValue];
            }
            // An underlay record clears the overlay, while an overlay record clears the shape and
            // reads the underlay from the next byte.
            if(isUnderlay) {
                tileUnderlays[tileX + tileY * SceneRenderer.sizeX] = (byte)tileType;
                tileOverlayIds[tileX + tileY * SceneRenderer.sizeX] = 0;
            } else {
                tileOverlayIds[tileX + tileY * SceneRenderer.sizeX] = (byte)tileType;
                tileSubtypes[tileX + tileY * SceneRenderer.sizeX] = 0;
                tileUnderlays[tileX + tileY * SceneRenderer.sizeX] = reader.readByte(1213834256);
            }
        } else {
            // The compact form stacks 1 to 4 layers, from bits 1 to 2. Bit 3 adds an overlay and
            // shape byte to each layer, and bit 4 adds a loc count followed by that many pairs of
            // a 2-byte id and a rotation byte.
            int typeCount = (flags >> 1 & 3) + 1;
            boolean hasOverlay = (flags & 8) != 0;
            boolean hasLocs = (flags & 0x10) != 0;
            for(int t = 0; t < typeCount; t++) {
                int underlay = reader.readUnsignedByte(255);
                int overlay = 0;
                int shape = 0;
                if(hasOverlay) {
                    overlay = reader.readUnsignedByte(255);
                    shape = reader.readUnsignedByte(255);
                }
                int locCount = 0;
                if(hasLocs) {
                    locCount = reader.readUnsignedByte(255);
                }
                // Layer 0 goes into the flat per-tile arrays. Layers 1 to 3 become TileLayer nodes
                // in tileGroups.
                if(t == 0) {
                    tileUnderlays[tileX + tileY * SceneRenderer.sizeX] = (byte)underlay;
                    tileOverlayIds[tileX + tileY * SceneRenderer.sizeX] = (byte)overlay;
                    tileSubtypes[tileX + tileY * SceneRenderer.sizeX] = (byte)shape;

                    // One loc is stored inline as id plus one, leaving 0 free to mean none.
                    if(locCount == 1) {
                        int locIdx = reader.readUnsignedShort(-14795);
                        tileLocCounts[tileX + tileY * SceneRenderer.sizeX] = (short)(locIdx + 1);
                        int locRotation = reader.readByte(1213834256);
                        tileLocRotations[tileX + tileY * SceneRenderer.sizeX] = (byte)locRotation;
                    } else if(locCount > 1) {
                        // Stored as -1, which reads back as 65535 unsigned, to send readers to
                        // locCache.
                        tileLocCounts[tileX + tileY * SceneRenderer.sizeX] = -1;
                        short locIds[] = new short[locCount];
                        byte locRotations[] = new byte[locCount];
                        for(int l = 0; l < locCount; l++) {
                            int locIdx = reader.readUnsignedShort(-14795);
                            locIds[l] = (short)locIdx;
                            int locRotation = reader.readByte(1213834256);
                            locRotations[l] = (byte)locRotation;
                        }
                        // The key puts the tile x in the upper 16 bits and y in the lower 16 bits,
                        // matching the lookups in drawTiles and addTileObjects.
                        locCache.put(-12680, (tileX << 16) | tileY, new ShapeList(locIds, locRotations));
                    }
                } else {
                    // Upper layers keep their loc arrays on the node, and null means no locs.
                    short locIds[] = null;
                    byte locRotations[] = null;
                    if(locCount > 0) {
                        locIds = new short[locCount];
                        locRotations = new byte[locCount];
                        for(int l = 0; l < locCount; l++) {
                            int locIdx = reader.readUnsignedShort(-14795);
                            locIds[l] = (short)locIdx;
                            int locRotation = reader.readByte(1213834256);
                            locRotations[l] = (byte)locRotation;
                        }
                    }
                    // The chunk index is the record's chunk coordinate minus the offset in chunks.
                    // The queue for a chunk is created on first use.
                    if(tileGroups[t - 1][mapX - (offsetX >> 6)][mapY - (offsetY >> 6)] == null) {
                        tileGroups[t - 1][mapX - (offsetX >> 6)][mapY - (offsetY >> 6)] = new NodeQueue();
                    }
                    // Only the position within the chunk is kept (0 to 63). Readers add the chunk
                    // origin back.
                    TileLayer tileObject = new TileLayer(tileX & 0x3f, tileY & 0x3f, underlay, overlay, shape, locIds, locRotations);
                    tileGroups[t - 1][mapX - (offsetX >> 6)][mapY - (offsetY >> 6)].add(4, tileObject);
                }
            }

        }
    }

    /**
     * Creates empty per-tile arrays for a sizeX by sizeY grid and the chunk grid for the upper
     * layers. sizeX, sizeY and mapRegion must be set first.
     */
    static final void allocate() {
        tileUnderlays = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
        tileOverlayIds = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
        tileSubtypes = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
        tileLocCounts = new short[SceneRenderer.sizeX * SceneRenderer.sizeY];
        tileLocRotations = new byte[SceneRenderer.sizeX * SceneRenderer.sizeY];
        locCache = new NodeCache(1024);
        // Example: sizeX 192 gives 3 chunk columns. A size that is not a multiple of 64 leaves its
        // remainder without a chunk.
        tileGroups = new NodeQueue[3][SceneRenderer.sizeX >> 6][SceneRenderer.sizeY >> 6];
        // One slot more than the region size, because colorTable is indexed from 1.
        colorTable = new int[mapRegion.size + 1];
    }

    /**
     * Computes the same 16.16 scales as renderScene and returns worldObjects with screen positions
     * refreshed. The same nonzero view size rule applies.
     */
    static final LinkedList collectVisibleObjects(DrawTarget canvas) {
        int i = viewRight - viewLeft;
        int j = viewTop - viewBottom;
        int k = ((SceneRenderer.screenRight - SceneRenderer.screenLeft) << 16) / i;
        int l = ((SceneRenderer.screenBottom - SceneRenderer.screenTop) << 16) / j;
        return collectVisible(canvas, k, l, 0, 0);
    }

    /**
     * Adds a SceneObject for each loc with a model, first from base tiles and then from every
     * upper layer. Positions are in local tile units.
     */
    private static final void addTileObjects() {
        for(int i = 0; i < SceneRenderer.sizeX; i++) {
            for(int j = 0; j < SceneRenderer.sizeY; j++) {
                // The inline and list encodings from decodeTile are read back here.
                int k = tileLocCounts[i + j * SceneRenderer.sizeX] & 0xffff;
                if(k == 0) {
                    continue;
                }

                // Every loc in the list becomes an object. If the list is missing, the tile is
                // skipped.
                if(k == 65535) {
                    ShapeList shapeList = (ShapeList)locCache.get((i << 16) | j, 83);
                    if(shapeList != null) {
                        for(int l = 0; l < shapeList.ids.length; l++) {
                            ObjectDef objectDef = objectDefs.getObjectDef(shapeList.ids[l] & 0xffff, -104);
                            int modelId = objectDef.modelId;
                            // When the definition has variants, the variant picked through locDefs
                            // supplies the model. A null variant keeps the base model.
                            if(objectDef.variantIds != null) {
                                ObjectDef objectDef2 = objectDef.getVariant((byte)-128, locDefs);
                                if(objectDef2 != null) {
                                    modelId = objectDef2.modelId;
                                }
                            }

                            // Locs with no model (-1) are markers only and get no object.
                            if(modelId == -1) {
                                continue;
                            }

                            SceneObject sceneObject = new SceneObject(modelId);
                            sceneObject.worldX = i;
                            sceneObject.worldY = j;
                            worldObjects.add(-39, sceneObject);
                        }

                    }
                } else {
                    // The stored value is the loc id plus one.
                    ObjectDef objectDef = objectDefs.getObjectDef(k - 1, -106);
                    int modelId = objectDef.modelId;
                    if(objectDef.variantIds != null) {
                        ObjectDef objectDef2 = objectDef.getVariant((byte)-123, locDefs);
                        if(objectDef2 != null) {
                            modelId = objectDef2.modelId;
                        }
                    }

                    if(modelId == -1) {
                        continue;
                    }

                    SceneObject sceneObject = new SceneObject(modelId);
                    sceneObject.worldX = i;
                    sceneObject.worldY = j;
                    worldObjects.add(90, sceneObject);
                }
            }
        }

        // The upper layers, 0 to 2 here, store their locs on their TileLayer nodes.
        for(int i = 0; i < 3; i++) {
            for(int groupX = 0; groupX < tileGroups[0].length; groupX++) {
                for(int groupY = 0; groupY < tileGroups[0][0].length; groupY++) {
                    NodeQueue tileGroup = tileGroups[i][groupX][groupY];
                    if(tileGroup != null) {
                        for(TileLayer tileObject = (TileLayer)tileGroup.first(200); tileObject != null; tileObject = (TileLayer)tileGroup.next(false)) {
                            if(tileObject.locIds != null) {
                                for(int l = 0; l < tileObject.locIds.length; l++) {
                                    ObjectDef objectDef = objectDefs.getObjectDef(tileObject.locIds[l] & 0xffff, -102);
                                    int modelId = objectDef.modelId;
                                    if(objectDef.variantIds != null) {
                                        ObjectDef objectDef2 = objectDef.getVariant((byte)-118, locDefs);
                                        if(objectDef2 != null) {
                                            modelId = objectDef2.modelId;
                                        }
                                    }

                                    if(modelId == -1) {
                                        continue;
                                    }

                                    SceneObject sceneObject = new SceneObject(modelId);
                                    // Chunk origin plus local position, with the offset taken off,
                                    // gives the same local units that base tiles use.
                                    sceneObject.worldX = (groupX + (offsetX >> 6)) * 64 + tileObject.localX - offsetX;
                                    sceneObject.worldY = (groupY + (offsetY >> 6)) * 64 + tileObject.localY - offsetY;
                                    worldObjects.add(124, sceneObject);
                                }
                            }
                        }

                    }
                }

            }

        }

    }

    /**
     * XORs a single-character string with 0x31. Longer strings come back unchanged as a char
     * array.
     */
    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1) {
            c[0] = (char)(c[0] ^ 0x31);
        }

        return c;
    }

    // Decodes a string by XOR with a repeating five-value key.
    private static String xorToString(char c[]) {
        // Each character is XORed with a key value chosen by its index modulo 5. Applying the same
        // key again restores the input.
        int j = c.length;
        for(int i = 0; i<j; i++) {
            int mask;
            switch(i % 5) {
            case 0:
                mask = 3;
                break;

            case 1:
                mask = 87;
                break;

            case 2:
                mask = 53;
                break;

            case 3:
                mask = 65;
                break;

            case 4:
            default:
                mask = 49;
                break;
            }

            c[i] = (char)(c[i] ^ mask);
        }

        // intern returns the pooled instance for equal text.
        return new String(c).intern();
    }
}
