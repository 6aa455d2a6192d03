import jagdx.IDirect3DDevice;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class dxVertexLayoutTest {
   // Each usage gets its declaration type and usage; offsets sum the sizes per stream; texture slots count on.
   @Test
   void declaresEachElementOfEachStream() {
      Device device = new Device();
      // The layout builds its declaration through factory.
      device.factory = new IDirect3DDevice();
      VertexElementSet first = new VertexElementSet(VertexUsage.POSITION, VertexUsage.NORMAL, VertexUsage.TEXCOORD);
      VertexElementSet second = new VertexElementSet(VertexUsage.DIFFUSE, VertexUsage.BLEND_INDEX,
            VertexUsage.TANGENT, VertexUsage.BINORMAL);
      // In stream 1 the offsets add up as diffuse 4, blend index 8 and tangent 12, giving 0, 4, 12
      // and 24. The usage 5 indices run 0 to 3 across both streams.
      dxVertexLayout layout = new dxVertexLayout(device, new VertexElementSet[] {first, second});
      // {stream, offset, type, method, usage, usageIndex}
      assertArrayEquals(new int[][] {
            {0, 0, 2, 0, 0, 0}, {0, 12, 2, 0, 3, 0}, {0, 24, 0, 0, 5, 0},
            {1, 0, 4, 0, 10, 0}, {1, 4, 1, 0, 5, 1}, {1, 12, 2, 0, 5, 2}, {1, 24, 3, 0, 5, 3},
            {0xFF, 0, 17, 0, 0, 0}}, layout.declaration.elements);
   }
}
