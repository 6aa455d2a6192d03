import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

// The area's tiles are numbered as in its file; the view shows area tiles 56..199 at SCALE pixels a tile, world tile
// (3200, 3200) being area tile (64, 64).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SceneRendererTest {
   /**
    * Floors and overlays are numbered apart, so GRASS and WATER, SAND and ROAD, and ROCK and
    * TEXTURE share values.
    */
   static final int GRASS = 1, SAND = 2, ROCK = 3, WATER = 1, ROAD = 2, TEXTURE = 3, CLEAR = 4;
   /**
    * 144 tiles (area tiles 56..199) at 8 pixels each make the 1152-pixel square canvas.
    */
   static final int SCALE = 8, SIZE = 144 * SCALE, WALL = 0xffcccccc, SHADOWED = 0xffcc0000, CHECKER = -11840664;
   static final int ROAD_HSL = ColorUtil.hsl(20, 100, 0, 90), BACK_HSL = ColorUtil.hsl(160, 60, 0, 40);
   /**
    * Each floor is hue, saturation, lightness and blend; load keeps the hue weighted by blend /
    * 256.
    */
   static final int[][] FLOORS = {{85, 150, 100, 256}, {30, 120, 160, 256}, {0, 0, 120, 128}};
   static final int ICON = 0xffff0000;

   @TempDir
   Path dir;
   DrawTarget canvas;

   // The 64x64 block of region (1, 1), record by record.
   static void tile(ByteArrayOutputStream out, int i, int j) {
      // Block tile (5, 5) is area tile (69, 69), as region (1, 1) starts at area tile 64.
      if(i == 5 && j == 5) {
         // three layers: grass; rock with a loc that stands for another; a road triangle over nothing
         out.writeBytes(new byte[] {1 | 2 << 1 | 8 | 16, GRASS, 0, 0, 0, ROCK, 0, 0, 1, 0, 3, 10, 0, ROAD, 1 | 1 << 6, 0});
      } else if(j == 30 && i >= 2 && i < 18) {
         // Columns 2..17 of row 30 (area x 66..81 at y 94) hold wall types 0, 2, 3 and 9, each in
         // four rotations set in bits 6 and 7.
         int type = new int[] {0, 2, 3, 9}[(i - 2) / 4];
         out.writeBytes(new byte[] {1 | 16, GRASS, 1, 0, 0, (byte)(type | (i - 2) % 4 << 6)});
      } else if(j == 30 && i == 18) {
         // Area tile (82, 94) is expected to be drawn as the shadowed corner.
         out.writeBytes(new byte[] {1 | 16, GRASS, 1, 0, 1, 2});
      } else if(j == 30 && i == 20) {
         // Area tile (84, 94) holds two locs; the icon's loc lists as object 5 at block tile (20,
         // 30).
         out.writeBytes(new byte[] {1 | 16, GRASS, 2, 0, 0, 0, 0, 2, 10});
      } else if(j == 50 && i >= 2 && i < 10) {
         // Row 50 puts roads on area x 66..73 at y 114, with shape and rotation changing along the
         // row.
         out.writeBytes(new byte[] {1 | 8, GRASS, ROAD, (byte)(i - 1 | i % 4 << 6)});
      } else if(j >= 20 && j < 26) {
         // Rows 20..25 in every column make the water band at area y 84..89.
         out.writeBytes(new byte[] {0 << 2 | 2, GRASS});
      } else if(j >= 40 && j < 44 && i >= 40 && i < 48) {
         // Area x 104..107 is left empty by index 62; x 108..111 gives texture and sand outright
         // with 63.
         out.writeBytes(i < 44 ? new byte[] {(byte)(62 << 2)} : new byte[] {(byte)(63 << 2 | 2), TEXTURE, SAND});
      } else {
         // Index 0 is grass and index 1 is sand; the blend test reads the boundary at column 32.
         out.write(i < 32 ? 0 << 2 : 1 << 2);
      }
   }

   static byte[] area() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The header names three floors, then two overlays.
      out.writeBytes(new byte[] {3, GRASS, SAND, ROCK, 2, WATER, ROAD, 0, 1, 1});
      for(int i = 0; i < 64; ++i) {
         for(int j = 0; j < 64; ++j) {
            tile(out, i, j);
         }
      }

      // 8x8 blocks: rock, given outright, at area tiles 152..159 of region (2, 2); at region (2, 1) nothing but, at
      // (135, 71), a second layer of rock under an overlay that the map does not show
      out.writeBytes(new byte[] {1, 2, 2, 3, 3});
      for(int i = 0; i < 64; ++i) {
         // Record 7, x outer, is area tile (152, 159), which is drawn as water rather than rock.
         out.writeBytes(i == 7 ? new byte[] {0 << 2 | 2, ROCK} : new byte[] {(byte)(63 << 2), ROCK});
      }

      out.writeBytes(new byte[] {1, 2, 1, 0, 0});
      for(int i = 0; i < 64; ++i) {
         // Record 63 is block tile (7, 7), area tile (135, 71).
         out.writeBytes(i == 63 ? new byte[] {1 | 1 << 1 | 8, 0, 0, 0, ROCK, CLEAR, 0} : new byte[] {(byte)(62 << 2)});
      }

      return out.toByteArray();
   }

   // An area entry as SpriteLoader reads it, with one section per {level, minX, minY, maxX, maxY, areaX, areaY}.
   static byte[] entry(boolean loaded, int highlight, int[]... sections) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // 9 is the archive id, which names the group the area file is read from.
      out.writeShort(9);
      out.writeByte(loaded ? 1 : 0);
      // A colour of -1 leaves the outside as checkerboard; entry 1's 0x123456 fills it while that
      // entry is selected.
      out.writeInt(highlight);
      out.writeByte(sections.length);
      for(int[] section : sections) {
         out.writeByte(section[0]);
         for(int i = 1; i < 7; ++i) {
            out.writeShort(section[i]);
         }
      }

      return bytes.toByteArray();
   }

   static int rgb(int hsl) {
      return 0xff000000 | Palette.palette[ColorPacker.scaleLightness(96, 0, hsl)];
   }

   static int floor(int[] f) {
      return rgb(ColorUtil.hsl(f[0], f[1], 0, f[2]));
   }

   // The entries sit in group 7, named ""; the area file is the file of group 9 (their archiveId) named "".
   void load(byte[] area, int sprite) throws IOException {
      Path group = Files.createDirectories(dir.resolve("7"));
      Files.writeString(dir.resolve("names"), "7\n");
      Path areaGroup = Files.createDirectories(dir.resolve("9"));
      Files.writeString(areaGroup.resolve("names"), "4\n");
      Files.write(areaGroup.resolve("4"), area);
      // Entry 0 maps world (3200, 3200) to area tile (64, 64) over 128 tiles.
      Files.write(group.resolve("0"), entry(true, -1, new int[] {0, 3200, 3200, 3327, 3327, 64, 64}));
      Files.write(group.resolve("1"), entry(true, 0x123456, new int[] {1, 3300, 3300, 3400, 3400, 0, 0}, new int[] {0, 3300, 3300, 3400, 3400, 0, 0}));
      // Entry 2 covers every point tested but is not loaded, so the lookups never return it.
      Files.write(group.resolve("2"), entry(false, -1, new int[] {0, 3200, 3200, 3500, 3500, 0, 0}));

      // Overlays 1..4 are in order, with CLEAR a tile that has nothing set; back, at index 4,
      // colours empty tiles.
      MapTile water = new MapTile(), road = new MapTile(), texture = new MapTile(), back = new MapTile();
      water.floorColor = ColorUtil.hsl(150, 200, 0, 100);
      road.overlayColor = ROAD_HSL;
      texture.materialId = 0;
      back.floorColor = BACK_HSL;
      FloorDef[] floors = new FloorDef[3];
      for(int i = 0; i < 3; ++i) {
         floors[i] = new FloorDef();
         floors[i].hue = FLOORS[i][0] * FLOORS[i][3] / 256;
         floors[i].saturation = FLOORS[i][1];
         floors[i].lightness = FLOORS[i][2];
         floors[i].blend = FLOORS[i][3];
      }

      ObjectDef[] objects = new ObjectDef[5];
      for(int i = 0; i < 5; ++i) {
         objects[i] = new ObjectDef();
      }

      objects[1].shadowed = 1;
      objects[2].overlayId = 0;
      objects[2].modelId = 5;
      // Loc 3 stands for loc 4, so the layer loc on tile (69, 69) lists as 7.
      objects[3].variantIds = new int[] {4};
      objects[4].modelId = 7;
      SpriteDef icon = new SpriteDef();
      icon.width = icon.height = 8;
      icon.pixels = new int[64];
      java.util.Arrays.fill(icon.pixels, ICON);
      Material material = new Material();
      material.color = ColorUtil.hsl(200, 90, 0, 200);

      SceneRenderer.init(new Archive(dir.toFile()), new MapRegion(new MapTile[] {water, road, texture, new MapTile(), back}, 4), new FloorDefs(floors), new ObjectDefs(objects), new ArchiveIndex(), new OverlayDefs(new SpriteDef[] {icon}), new IntMixer(new int[] {0}));
      SceneRenderer.selectSprite(sprite);
      SceneRenderer.sizeX = SceneRenderer.sizeY = 128;
      SceneRenderer.offsetX = SceneRenderer.offsetY = 64;
      // The object list is static, so it is emptied before each load.
      SceneRenderer.worldObjects.clear(0);
      SceneRenderer.allocate();
      SceneRenderer.computeTileColors(new World(new Material[] {material}), 0, 0);
      canvas = new DrawTarget(SIZE, SIZE);
      SceneRenderer.loadRegion(canvas, 0, 0);
      // The bounds span area tiles 56..200 over the whole canvas, 8 pixels a tile.
      SceneRenderer.setViewBounds(56, 200, 200, 56, 0, 0, SIZE, SIZE);
      SceneRenderer.renderScene(canvas);
   }

   // The pixel (dx, dy) from the top left of area tile (x, y).
   int at(int x, int y, int dx, int dy) {
      // Area y grows upward: y 199 is the top row of tiles and y 56 the bottom.
      return canvas.pixels[(x - 56) * SCALE + dx + (SIZE - (y - 55) * SCALE + dy) * SIZE];
   }

   // An empty tile: the checkerboard's two colours (its parity is taken from the view's top row).
   static int empty(int x, int y) {
      return (x - 64 & 4) != (y - 56 + 136 & 4) ? CHECKER : rgb(BACK_HSL);
   }

   List<String> objects() {
      List<String> found = new ArrayList<>();
      for(ListNode node = SceneRenderer.worldObjects.first(1401); node != null; node = SceneRenderer.worldObjects.next((byte)0)) {
         SceneObject object = (SceneObject)node;
         found.add(object.id + "@" + object.worldX + "," + object.worldY + "," + object.screenX + "," + object.screenY);
      }

      return found;
   }

   @Test
   @Order(1)
   void decodesBlocksLayersAndLocs() throws IOException {
      load(area(), 0);
      int grass = floor(FLOORS[0]);
      int rock = floor(FLOORS[2]);
      // x outer, y inner: the river runs along x
      assertEquals(rgb(ColorUtil.hsl(150, 200, 0, 100)), at(74, 86, 4, 4));
      assertEquals(grass, at(86, 74, 4, 4));
      // index 62 leaves a tile empty, 63 reads the value (the texture overlay; the 8x8 block's rock)
      assertEquals(empty(104, 104), at(104, 104, 4, 4));
      assertEquals(rgb(ColorUtil.hsl(200, 90, 0, 200)), at(108, 104, 4, 4));
      // the 8x8 block lands on area tiles 152..159 only, x outer
      assertEquals(rock, at(152, 152, 4, 4));
      assertEquals(rgb(ColorUtil.hsl(150, 200, 0, 100)), at(152, 159, 4, 4));
      assertEquals(rock, at(159, 159, 4, 4));
      assertEquals(empty(151, 156), at(151, 156, 4, 4));
      assertEquals(empty(160, 156), at(160, 156, 4, 4));
      // layers 1 and 2 of tile (69, 69): rock, and over it a road triangle that leaves the rest alone
      assertEquals(rock, at(69, 69, 1, 6));
      assertEquals(rgb(ROAD_HSL), at(69, 69, 6, 1));
      // locs with models: the icon's loc on the tile with two, the layer loc's variant; walls have none
      assertEquals(List.of("5@20,30,0,0", "7@5,5,0,0"), objects());
      assertEquals(ICON, at(84, 95, 1, 1));
   }

   @Test
   @Order(2)
   void blendsFloorsOverTenByTenTiles() throws IOException {
      load(area(), 0);
      int[] grass = FLOORS[0], sand = FLOORS[1];
      // tile 27 sees columns 23..32: one of sand; tile 26 sees none; tile 32 sees 28..37: four of grass
      assertEquals(floor(grass), at(64 + 26, 74, 4, 4));
      for(int[] c : new int[][] {{27, 9}, {32, 4}}) {
         // c[1] counts the grass columns among the ten: 9 at tile 27 and 4 at tile 32, with the
         // rest sand.
         int g = c[1] * 10, s = 100 - g;
         int hue = (g * grass[0] + s * sand[0]) * 256 / (100 * 256);
         assertEquals(rgb(ColorUtil.hsl(hue, (g * grass[1] + s * sand[1]) / 100, 0, (g * grass[2] + s * sand[2]) / 100)), at(64 + c[0], 74, 4, 4));
      }

      // a second layer of rock alone at (135, 71), under an overlay that draws nothing, leaves the base tile empty
      assertEquals(empty(135, 71), at(135, 71, 4, 4));
   }

   @Test
   @Order(3)
   void drawsWallLinesForEachTypeAndRotation() throws IOException {
      load(area(), 0);
      int e = SCALE - 1, m = SCALE / 2;
      // per rotation, the pixels on the line: type 0 one side, type 2 two sides (the upright first, in white), type 3
      // a corner, type 9 a diagonal
      int[][][] lines = {
         {{0, m}, {m, 0}, {e, m}, {m, e}},
         {{0, m, m, 0}, {e, m, m, 0}, {e, m, m, e}, {0, m, m, e}},
         {{0, 0}, {e, 0}, {e, e}, {0, e}},
         {{0, e, m, e - m}, {0, 0, m, m}, {0, e, m, e - m}, {0, 0, m, m}}};
      for(int t = 0; t < 4; ++t) {
         for(int r = 0; r < 4; ++r) {
            int x = 66 + t * 4 + r;
            for(int p = 0; p < lines[t][r].length; p += 2) {
               assertEquals(t == 1 && p == 0 ? 0xffffffff : WALL, at(x, 94, lines[t][r][p], lines[t][r][p + 1]), "type " + t + " rotation " + r);
            }

            // Pixel (2, 4) lies on none of the lines.
            assertNotEquals(WALL, at(x, 94, 2, 4), "type " + t + " rotation " + r);
         }
      }

      // a shadowed corner is red across, its upright white
      assertEquals(SHADOWED, at(82, 94, m, 0));
      assertEquals(0xffffffff, at(82, 94, 0, m));
   }

   @Test
   @Order(4)
   void findsAreasAtAPoint() throws IOException {
      load(area(), 1);
      // outside the data: the selected area's colour instead of the checkerboard
      assertEquals(0xff123456, at(60, 60, 1, 1));
      assertEquals(0, SceneRenderer.findSpriteAt(3250, 3250).id);
      assertNull(SceneRenderer.findSpriteAt(3250, 3450));
      List<Integer> ids = new ArrayList<>();
      // Entries 0 and 1 both cover (3310, 3310) and are listed by id.
      SceneRenderer.collectSpritesAt(3310, 3310).forEach(s -> ids.add(s.id));
      assertEquals(List.of(0, 1), ids);
      // At 3390, past entry 0's 3327, entry 1 comes first.
      assertEquals(1, SceneRenderer.collectSpritesAt(3390, 3390).get(0).id);
   }

   @Test
   @Order(5)
   void drawsTheMapAsTheClientDoes() throws IOException {
      load(area(), 0);
      assertEquals(floor(FLOORS[0]), at(70, 70, 0, 0));
      assertEquals(rgb(ROAD_HSL), at(66, 114, 7, 7));
      assertEquals(WALL, at(66, 94, 0, 3));
      assertEquals(rgb(BACK_HSL), at(56, 56, 0, 0));
      assertEquals(CHECKER, at(60, 56, 0, 0));
      assertEquals(ICON, at(85, 94, 6, 6));

      // things placed by world tile: only those on the level the area holds
      SpawnList spawns = new SpawnList();
      spawns.count = 2;
      // Spawns are packed as level << 28 | x << 14 | y; the level-1 spawn is left out.
      spawns.packed = new int[] {3201 << 14 | 3202, 1 << 28 | 3201 << 14 | 3202};
      spawns.ids = new int[] {11, 12};
      SceneRenderer.spawnList = spawns;
      SceneRenderer.populateObjects();
      SceneRenderer.collectVisibleObjects(canvas);
      // Object 11 lists its world tile relative to 3200, and all screen positions are now set.
      assertEquals(List.of("5@20,30,224,848", "7@5,5,104,1048", "11@1,2,72,1072"), objects());

      // an outline around thing 11: filled, then edged with a rim
      ShapeDef shape = new ShapeDef();
      shape.points = new int[] {0, 0, 4, 0, 4, 4, 0, 4};
      shape.fillColor = 0xff0000ff;
      shape.colors = new int[] {0xff00ff00};
      shape.colorIdx = new byte[4];
      // The last object before the sentinel is object 11.
      SceneRenderer.drawSpriteOutline(canvas, (SceneObject)SceneRenderer.worldObjects.sentinel.prev, shape);
      assertEquals(0xff0000ff, at(67, 68, 4, 4));
      assertEquals(0xff00ff00, at(69, 66, 0, 0));
      shape.edgeWidth = 3;
      shape.edgeAlpha = 255;
      shape.edgeColor = 0xffffff;
      SceneRenderer.drawSpriteOutline(canvas, (SceneObject)SceneRenderer.worldObjects.sentinel.prev, shape);
      // A 3-pixel white edge reaches (2, 1), while (1, 1) keeps the rim colour.
      assertEquals(0xff00ff00, at(69, 66, 1, 1));
      assertEquals(0xffffffff, at(69, 66, 2, 1));

      // another area may be loaded after the caches are let go
      SceneRenderer.clearCaches();
      load(area(), 0);
      assertEquals(floor(FLOORS[0]), at(70, 70, 0, 0));
      // This is the last test in order, so the caches are released here.
      SceneRenderer.release();
   }
}
