// The screen area drawn on: the union of the rectangles marked, empty while right <= left.
final class Draw2D {
   static int left;
   static int top;
   static int right;
   static int bottom;

   /**
    * Parameters come bottom, left, right, top. While empty, the first rectangle replaces the
    * bounds rather than joining the stale ones. Empty, then (10, 20, 30, 40), then (0, 0, 5, 5) as
    * left, top, right, bottom, gives 0, 0, 30, 40.
    */
   static void drawRect(int bottom, int left, int right, int top, boolean guard) {
      if(Draw2D.right <= Draw2D.left) {
         Draw2D.left = left;
         Draw2D.top = top;
         Draw2D.right = right;
         Draw2D.bottom = bottom;
      } else {
         Draw2D.left = Math.min(Draw2D.left, left);
         Draw2D.top = Math.min(Draw2D.top, top);
         Draw2D.right = Math.max(Draw2D.right, right);
         Draw2D.bottom = Math.max(Draw2D.bottom, bottom);
      }
   }
}
