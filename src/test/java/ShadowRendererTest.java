/*
 * Tests ShadowRenderer impostors drawn through a NativeRenderer2 onto a 256 by 256 canvas, whose
 * backend also serves as the texture loader. Each body is lit with computeLighting, prepared, then
 * drawn, and the test reads back the centre pixel. In mode 0 the body is textured, in mode 1 it is
 * a lit sphere, and in mode 2 its model is loaded from an archive. Prepare fails when the texture
 * or the model is missing, and too distant a body gets no impostor.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShadowRendererTest {
   NativeRenderer2 r;

   @BeforeEach
   void start() {
      r = new NativeRenderer2(new java.awt.Canvas(), new RecordingBackend(), 256, 256);
      // freeResources runs before each test so that state shared by earlier renderers does not
      // carry over.
      ShadowRenderer.freeResources();
      Textures.loader = r.backend;
   }

   @AfterEach
   void stop() {
      r.dispose();
   }

   // Body at z, camera at the origin looking along -z; mode 0 takes modelId as a texture id.
   static ShadowRenderer body(int mode, int modelId, int z) {
      return new ShadowRenderer(mode, modelId, 0, 0, z, 100, 0xff8000, false, 0, 0, 0);
   }

   /**
    * Reads back the centre pixel after aa over the full area and a draw at alpha 255.
    */
   int drawnCentre(ShadowRenderer body) {
      r.aa(0, 0, 256, 256, 0, 0);
      body.draw(r, 0, 0, 256, 256, 0, 0, 0, 0, 0, 255);
      return r.na(128, 128, 1, 1)[0];
   }

   @Test
   void litSphereIsDrawnInFrontOfTheCameraOnly() {
      ShadowRenderer front = body(1, 0x1234, -1000);
      assertTrue(front.computeLighting(0, 0, 0, 256));
      assertEquals(1000, front.distance);
      assertTrue(front.prepare(r, null));
      int centre = drawnCentre(front);
      assertEquals(0xff, centre >>> 24);
      assertNotEquals(0, centre & 0xffffff);
      // Thirteen pixels left of the centre stays empty, so the sphere of radius 100 at distance
      // 1000 spans fewer pixels than that.
      assertEquals(0, r.na(128 - 13, 128, 1, 1)[0]);

      ShadowRenderer behind = body(1, 0x1234, 1000);
      assertTrue(behind.computeLighting(0, 0, 0, 256));
      // The body behind the camera is prepared after front and still lights, yet nothing lands at
      // the centre.
      assertTrue(behind.prepare(r, front));
      assertEquals(0, drawnCentre(behind));
   }

   @Test
   void tooSmallABodyHasNoImpostor() {
      ShadowRenderer far = body(1, 0, -100000);
      assertFalse(far.computeLighting(0, 0, 0, 256));
      assertEquals(0, drawnCentre(far));
   }

   @Test
   void textureModeTakesTheTextureWhenItIsThere() {
      ShadowRenderer textured = body(0, 6, -1000);
      textured.computeLighting(0, 0, 0, 256);
      assertTrue(textured.prepare(r, null));
      // Texture id 6 shows up in the centre pixel as 0xff000006; a texture id of 0 makes prepare
      // fail.
      assertEquals(0xff000006, drawnCentre(textured));
      ShadowRenderer missing = body(0, 0, -1000);
      missing.computeLighting(0, 0, 0, 256);
      assertFalse(missing.prepare(r, null));
   }

   @Test
   void modelModeLoadsTheModelFromTheArchive(@TempDir Path dir) throws Exception {
      Files.createDirectories(dir.resolve("7"));
      // Group 7, file 0: a vertex count of 3, a face count of 1, then x, y, z per vertex, then the
      // three face indices and the colour 127.
      try(DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.resolve("7/0").toFile()))) {
         out.writeShort(3);
         out.writeShort(1);
         for(int v : new int[] {0, 0, 0, 100, 0, 0, 0, -50, 20}) {
            out.writeShort(v);
         }
         for(int v : new int[] {0, 1, 2, 127}) {
            out.writeShort(v);
         }
      }
      ModelArchive.models = new Archive(dir.toFile());
      RasterSpan mesh = ModelLoader.load(0, 7, ModelArchive.models, -1);
      assertEquals(3, mesh.vertexCount);
      assertEquals(-50, mesh.vertexY[2]);
      assertEquals(20, mesh.vertexZ[2]);
      assertEquals(127, mesh.faceColor[0]);
      ShadowRenderer model = body(2, 7, -1000);
      model.computeLighting(0, 0, 0, 256);
      assertTrue(model.prepare(r, null));
      // Group 7 has no file for model 8, so prepare fails.
      ShadowRenderer missing = body(2, 8, -1000);
      missing.computeLighting(0, 0, 0, 256);
      assertFalse(missing.prepare(r, null));
   }
}
