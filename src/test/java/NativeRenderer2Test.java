/*
 * Exercises NativeRenderer2 end to end against a RecordingBackend. Each test gets a fresh 64 by 48
 * renderer that is filled with 0 before the test and disposed after it, and reads pixels back
 * through na. The tests cover start-up and disposal, showing frames on AWT canvases, per-thread
 * workers, primitives, lights, sprites, render jobs, fonts, span masks, matrices, models, ground
 * heights and particle textures. sprite builds an indexed sprite over a fixed three-colour
 * palette, so the expected ARGB values follow from the palette indices.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NativeRenderer2Test {
   final RecordingBackend backend = new RecordingBackend();
   /**
    * The image the canvas's graphics draw into, so presented pixels can be read back with getRGB.
    */
   final BufferedImage shown = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
   // A canvas that shows on an image, since a headless one has no graphics.
   final Canvas canvas = new Canvas() {
      public Graphics getGraphics() {
         return shown.getGraphics();
      }
   };
   NativeRenderer2 r;

   @BeforeEach
   void start() {
      r = new NativeRenderer2(canvas, backend, 64, 48);
      r.aa(0, 0, 64, 48, 0, 0);
   }

   @AfterEach
   void stop() {
      r.dispose();
   }

   int px(int x, int y) {
      return r.na(x, y, 1, 1)[0];
   }

   static IndexedSprite sprite(int width, int... pixels) {
      IndexedSprite s = new IndexedSprite();
      s.width = width;
      // Height is the pixel count over the width, so sprite(1, 0) is a 1 by 1 sprite holding index
      // 0.
      s.height = pixels.length / width;
      // Index 1 is red and 2 green; the tests show index 0 leaves the pixel under it unchanged.
      s.palette = new int[] {0, 0xff0000, 0x00ff00};
      s.pixels = new byte[pixels.length];
      for(int i = 0; i < pixels.length; ++i) {
         s.pixels[i] = (byte)pixels[i];
      }
      return s;
   }

   @Test
   void startFailsWithoutTheLibraryAndDisposeFreesTheContexts() {
      // The path is restored in finally so that renderers created later in the run can still load
      // the library.
      String path = System.getProperty("native.renderer");
      System.setProperty("native.renderer", "/nonexistent/library.so");
      try {
         assertThrows(RuntimeException.class, () -> new NativeRenderer2(null, backend, 1, 1));
      } finally {
         System.setProperty("native.renderer", path);
      }
      NativeModel2 context = (NativeModel2)r.createSprite(3);
      r.dispose();
      // dispose frees the contexts made by createSprite and zeroes their nativeid; a second
      // dispose must not throw.
      assertEquals(0L, context.nativeid);
      r.dispose();
   }

   @Test
   void presentsTheFrameOnTheAttachedCanvas() throws Exception {
      // A 3 by 4 block at (1, 2) covers x 1..3 and y 2..5, so (3, 5) is its last pixel and (4, 5)
      // lies outside.
      r.drawBlock(1, 2, 3, 4, 0xff00ff00, 0);
      r.blit(0, 0);
      assertEquals(0x00ff00, shown.getRGB(3, 5) & 0xffffff);
      assertEquals(0, shown.getRGB(4, 5) & 0xffffff);
      // The 1 by 1 rectangle at (1, 2) shows 20 pixels to the right, at (21, 2).
      r.paintRects(new Rectangle[] {new Rectangle(1, 2, 1, 1)}, 1, 20, 0);
      assertEquals(0x00ff00, shown.getRGB(21, 2) & 0xffffff);

      // With the bounds cut to 32 by 16, the full-size fill reaches only x below 32 and y below
      // 16.
      r.updateCanvasBounds(canvas, 32, 16);
      r.aa(0, 0, 64, 48, -1, 0);
      assertEquals(-1, px(31, 15));
      assertEquals(0, px(32, 15));

      Canvas headless = new Canvas();
      r.registerCanvas(headless, 8, 8);
      r.attachCanvas(headless);
      // A headless Canvas has no graphics, so presenting through it throws.
      assertThrows(RenderException.class, () -> r.blit(0, 0));
      r.attachCanvas(null);
      assertThrows(IllegalStateException.class, () -> r.blit(0, 0));
      // Bounds updates and detaching must also work while no canvas is attached.
      r.updateCanvasBounds(headless, 4, 4);   // with no canvas attached
      r.detachCanvas(headless);
   }

   @Test
   void workerIsFoundByItsThread() throws Exception {
      NativeRenderer mine = r.getCurrentWorker();
      assertNotNull(mine);
      r.setBufferCount(2);
      r.flushWorker(0);
      assertThrows(IllegalStateException.class, () -> r.setBufferSize(512));
      AtomicReference<NativeRenderer> before = new AtomicReference<>(), after = new AtomicReference<>();
      // Another thread has no worker until flushWorker creates one for it, distinct from this
      // thread's worker.
      Thread other = new Thread(() -> {
         before.set(r.getCurrentWorker());
         r.flushWorker(1);
         after.set(r.getCurrentWorker());
      });
      other.start();
      other.join();
      assertNull(before.get());
      assertNotNull(after.get());
      assertNotSame(r.getCurrentWorker(), after.get());
   }

   @Test
   void framesBlocksAndTrianglesLandInTheFrame() {
      r.drawFrame(2, 2, 5, 4, 0x80ff0000, 1);
      // A 5 by 4 outline at (2, 2) covers the corners (2, 2) to (6, 5) and the edges between; (3,
      // 3) inside stays 0, and (7, 2) and (2, 6) lie outside.
      for(int[] p : new int[][] {{2, 2}, {6, 2}, {2, 5}, {6, 5}, {2, 3}, {6, 4}, {4, 2}, {4, 5}}) {
         assertEquals(0x80800000, px(p[0], p[1]), Arrays.toString(p));
      }
      assertEquals(0, px(3, 3));
      assertEquals(0, px(7, 2));
      assertEquals(0, px(2, 6));
      // The triangle (10, 10), (20, 10), (10, 20) covers (12, 12) but not (19, 19), which lies
      // past its long edge since 19 + 19 > 30.
      r.fillTriangle(10, 10, 20, 10, 10, 20, -1);
      assertEquals(-1, px(12, 12));
      assertEquals(0, px(19, 19));
   }

   @Test
   void lightsArePackedFiveIntsEach() {
      r.setLights(2, new PointLight[] {r.createLight(1, 2, 3, 4, 5, 0.5F), r.createLight(6, 7, 8, 9, 10, 1.0F)});
      // The five ints of each light are copied in order into the shared bufferInts, the first
      // light before the second.
      assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, Arrays.copyOf(NativeRenderer2.bufferInts, 10));
   }

   @Test
   void spriteFromAnIndexedSpriteKeepsItsPaletteAndPadding() {
      IndexedSprite s = sprite(3, 1, 0, 2);
      s.offsetX = 1;
      s.offsetY = 1;
      s.paddingRight = 2;
      Canvas2 c = r.createPrimitiveFromTile(s, false);
      assertEquals(3, c.getWidth());
      assertEquals(1, c.getHeight());
      // The full size adds offsets and padding: 1 + 3 + 2 = 6 wide and 1 + 1 = 2 high.
      assertEquals(6, c.getFullWidth());
      assertEquals(2, c.getFullHeight());
      r.aa(0, 0, 64, 48, 0xff0000ff, 0);
      // The full frame's corner is placed at (10, 10), so the pixels start at (11, 11), and the
      // index 0 pixel leaves the blue background.
      c.drawPoint(10, 10);
      assertArrayEquals(new int[] {0xff0000ff, 0xffff0000, 0xff0000ff, 0xff00ff00}, r.na(10, 11, 4, 1));
      assertEquals(0xff0000ff, px(11, 10));
      // Drawn at 12 by 4, twice the 6 by 2 full size, each source pixel covers 2 by 2: red fills x
      // 22..23 on row 23, and x 24 falls on the empty index 0.
      c.drawSprite(20, 20, 12, 4);
      assertArrayEquals(new int[] {0xffff0000, 0xffff0000, 0xff0000ff}, r.na(22, 23, 3, 1));
   }

   @Test
   void jobRendersTheFrameIntoASprite() {
      r.L(1, 0, 0xff123456);
      Canvas2 target = r.createPrimitiveSimple(4, 4, false);
      NativeRenderer3 job = r.createJob(target, r.createRaster(4, 4));
      r.submitJob(job);
      // The frame is cleared after the job is submitted, so the colour later drawn from target
      // must come from target itself.
      r.aa(0, 0, 64, 48, 0, 0);
      target.fillLine(20, 20, 0);
      assertEquals(0xff123456, px(21, 20));
      job.renderSecondary(1, 0, 1, 1, 30, 30, false, false);
      assertEquals(0xff123456, px(30, 30));
      job.renderPrimary(30, 29, 1, 2, 0, 0, true, false);
      target.fillLine(40, 40, 0);
      assertEquals(0xff123456, px(40, 40));
      assertEquals(0, px(40, 41));
   }

   @Test
   void fontsDrawTheirGlyphsByCharCode() {
      // 66 slots reach index 65, 'A'; every other slot shares one empty 1 by 1 glyph.
      IndexedSprite[] glyphs = new IndexedSprite[66];
      Arrays.fill(glyphs, sprite(1, 0));
      glyphs['A'] = sprite(2, 1, 0);
      glyphs['A'].offsetY = 1;
      r.createTileBatch(new FontData(), glyphs, true).fa('A', 5, 5, 0xffabcdef, false);
      // offsetY 1 moves the glyph down to row 6, and its index 0 pixel leaves x 6 at 0.
      assertArrayEquals(new int[] {0xffabcdef, 0}, r.na(5, 6, 2, 1));
      glyphs['A'].pixels[1] = 2;
      r.createTileBatch(new FontData(), glyphs, false).fa('A', 5, 8, 0xffabcdef, false);
      // This batch draws the palette colours instead of the given one: index 1 red, index 2 green.
      assertArrayEquals(new int[] {0xffff0000, 0xff00ff00}, r.na(5, 9, 2, 1));
      glyphs[1] = sprite(1, 1);
      glyphs[1].alpha = new byte[1];
      // A glyph with an alpha plane is rejected when the batch is created with true.
      assertThrows(IllegalArgumentException.class, () -> r.createTileBatch(new FontData(), glyphs, true));
   }

   @Test
   void spanMaskClipsFills() {
      // Row 0 keeps 2 pixels from x 1 and row 1 keeps 1 pixel from x 0, so the 4 by 2 fill at (10,
      // 10) shows only there.
      Batch mask = r.createBatch(4, 2, new int[] {1, 0}, new int[] {2, 1});
      r.drawBatch(10, 10, 4, 2, -1, 0, mask, 10, 10);
      assertArrayEquals(new int[] {0, -1, -1, 0, -1, 0, 0, 0}, r.na(10, 10, 4, 2));
   }

   @Test
   void matricesComposeAndTransformPoints() {
      ImageSource m = r.newTexture();
      int[] p = new int[3];
      m.setOffset(1, 2, 3);
      m.setScale(4096);
      m.copyPixels(10, 0, 0, p);
      assertArrayEquals(new int[] {3, 2, -11}, p);
      m.writePixels(10, 0, 0, p);
      assertArrayEquals(new int[] {0, 0, -10}, p);
      // updateRegion maps (3, 2, -11), the result copyPixels gave, back to (10, 0, 0).
      m.updateRegion(3, 2, -11, p);
      assertArrayEquals(new int[] {10, 0, 0}, p);
      // The copy keeps the transform after m is cleared, while the cleared m leaves points
      // unchanged.
      ImageSource copy = m.copy();
      m.clear();
      m.copyPixels(10, 0, 0, p);
      assertArrayEquals(new int[] {10, 0, 0}, p);
      copy.copyPixels(10, 0, 0, p);
      assertArrayEquals(new int[] {3, 2, -11}, p);
   }

   @Test
   void modelsCopyIntoThePooledPairsAndGroundGivesTileHeights() {
      RasterSpan mesh = new RasterSpan(2, 1, 0);
      mesh.addVertex(-5, true, 3, 7);
      mesh.addVertex(9, true, -4, 1);
      mesh.addFace(0, (byte)0, 0, (short)5, (short)0, 1, 1, (byte)0, (byte)0);
      AudioConfig model = r.createModel(mesh, 0, 0, 64, 768);
      AudioConfig pooled = model.copy((byte)1, 0, true);
      // With a first argument of 1 the copy comes from one pooled instance; with 0 each call gives
      // a new object.
      assertSame(pooled, model.copy((byte)1, 0, true));
      assertNotSame(model.copy((byte)0, 0, true), model.copy((byte)0, 0, true));
      // Bounds span both vertices: x from their third arguments (3, -4), y from their first (-5,
      // 9), z from their fourth (7, 1).
      assertArrayEquals(new int[] {-4, 3, -5, 9, 1}, new int[] {pooled.getMinX(), pooled.getMaxX(), pooled.getMinY(), pooled.getMaxY(), pooled.getMinZ()});
      ElevationLayer ground = r.createIndexedMesh(2, 2, new int[][] {{0, -10}, {-20, -30}}, new int[2][2], 128, 0, 0);
      assertEquals(-20, ground.getHeight(19331, 0, 1));
   }

   @Test
   void particlesAreDrawnAndTheirTexturesAskedFor() {
      SceneData scene = new SceneData();
      for(int texture : new int[] {6, 5, 6}) {
         Entity e = new Entity();
         e.posX = 10 << 12;
         e.posZ = 512 << 12;
         e.color = 0xff00ff00;
         e.phase = texture;
         scene.entities.add(0, e);
      }
      r.renderFrame(scene, 0);
      assertEquals(0xff00ff00, px(42, 24));
      assertEquals(List.of("material 6", "material 6", "pixels 6", "material 5", "material 5", "scaled 5"), backend.log);
   }
}
