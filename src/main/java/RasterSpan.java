// An editable mesh: vertices, faces with a colour each, and texture materials.
final class RasterSpan {
   /**
    * Vertices in use; addVertex writes at this index and then raises it.
    */
   int vertexCount;
   int[] vertexX;
   int[] vertexY;
   int[] vertexZ;
   /**
    * Faces in use; addFace writes at this index, and each face holds three vertex indices.
    */
   int faceCount;
   int visibleFaceCount;
   int[] faceA;
   int[] faceB;
   int[] faceC;
   short[] faceColor;
   byte[] faceTransparency;
   int[][] vertexGroups;
   int[][] faceGroups;
   /**
    * Materials added so far, which is also the slot the next addMaterial fills.
    */
   private int materialCount;
   private final short[][] materials;

   /**
    * Arrays are sized once from the maxima, so adding past them throws
    * ArrayIndexOutOfBoundsException.
    */
   RasterSpan(int maxVertices, int maxFaces, int maxMaterials) {
      this.vertexX = new int[maxVertices];
      this.vertexY = new int[maxVertices];
      this.vertexZ = new int[maxVertices];
      this.faceA = new int[maxFaces];
      this.faceB = new int[maxFaces];
      this.faceC = new int[maxFaces];
      this.faceColor = new short[maxFaces];
      this.materials = new short[maxMaterials][];
   }

   final void addMaterial(short p, short m, short n, byte type, short scaleX, short scaleY, short scaleZ, byte rotation, byte direction, byte guard) {
      // Each material is kept as nine shorts in argument order; the byte arguments widen to short.
      this.materials[this.materialCount++] = new short[] {p, m, n, type, scaleX, scaleY, scaleZ, rotation, direction};
   }

   /**
    * Returns the new vertex's index, which addFace takes as a, b or c.
    */
   final int addVertex(int y, boolean guard, int x, int z) {
      this.vertexX[this.vertexCount] = x;
      this.vertexY[this.vertexCount] = y;
      this.vertexZ[this.vertexCount] = z;
      return this.vertexCount++;
   }

   /**
    * Stores a, b, c and the colour at slot faceCount, then raises faceCount.
    */
   final void addFace(int guard, byte type, int a, short color, short texture, int b, int c, byte priority, byte alpha) {
      this.faceA[this.faceCount] = a;
      this.faceB[this.faceCount] = b;
      this.faceC[this.faceCount] = c;
      this.faceColor[this.faceCount++] = color;
   }

   // Rolls about z, then pitches about x, then turns about y; 16384 steps a turn.
   final void rotate(int angleX, boolean guard, int angleZ, int angleY) {
      for(int i = 0; i < this.vertexCount; ++i) {
         int x = this.vertexX[i];
         int y = this.vertexY[i];
         int z = this.vertexZ[i];
         // The new x waits in t because the next line still needs the old x; each later pair works
         // the same way, and the shift by 14 takes out the tables' fixed-point scale.
         int t = x * TrigTables.cosine[angleZ] - y * TrigTables.sine[angleZ] >> 14;
         y = x * TrigTables.sine[angleZ] + y * TrigTables.cosine[angleZ] >> 14;
         x = t;
         t = y * TrigTables.cosine[angleX] - z * TrigTables.sine[angleX] >> 14;
         z = y * TrigTables.sine[angleX] + z * TrigTables.cosine[angleX] >> 14;
         y = t;
         // The turn about y mixes only x and z; y stays as the pitch left it.
         t = x * TrigTables.cosine[angleY] + z * TrigTables.sine[angleY] >> 14;
         z = z * TrigTables.cosine[angleY] - x * TrigTables.sine[angleY] >> 14;
         this.vertexX[i] = t;
         this.vertexY[i] = y;
         this.vertexZ[i] = z;
      }
   }
}
