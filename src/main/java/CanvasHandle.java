import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

// A canvas that the renderer presents its frame on, kept in the renderer's table under the canvas's hash code.
final class CanvasHandle extends ListNode {
   Canvas canvas;
   int width;
   int height;
   private final NativeRenderer2 renderer;
   private BufferedImage image;

   CanvasHandle(NativeRenderer2 renderer, Canvas canvas, int width, int height) {
      this.renderer = renderer;
      this.update(canvas, width, height);
   }

   final void update(Canvas canvas, int width, int height) {
      this.canvas = canvas;
      this.width = width;
      this.height = height;
      // The image is dropped so the next paint makes one of the new size.
      this.image = null;
   }

   final void close(int guard) {
      // The next paint makes a new image.
      this.image = null;
   }

   final void blit(int x, int y) throws RenderException {
      this.paint(new Rectangle[] {new Rectangle(0, 0, this.width, this.height)}, 1, x, y);
   }

   // Shows the first count rectangles of the frame, moved by x, y.
   final void paint(Rectangle[] rects, int count, int x, int y) throws RenderException {
      Graphics g = this.canvas.getGraphics();
      if(g == null) {
         // AWT returns null graphics for a canvas that is not displayable.
         throw new RenderException();
      }

      if(this.image == null) {
         this.image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
      }

      // The whole frame is copied even when only some rectangles are shown.
      this.image.setRGB(0, 0, this.width, this.height, this.renderer.na(0, 0, this.width, this.height), 0, this.width);
      for(int i = 0; i < count; ++i) {
         Rectangle r = rects[i];
         // Source and destination are the same size, so no scaling happens. Only the position
         // moves by x, y.
         g.drawImage(this.image, r.x + x, r.y + y, r.x + x + r.width, r.y + y + r.height, r.x, r.y, r.x + r.width, r.y + r.height, null);
      }

      // Releases the graphics that getGraphics handed out.
      g.dispose();
   }
}
