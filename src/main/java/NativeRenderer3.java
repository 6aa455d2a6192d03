// A render-to-sprite job.
interface NativeRenderer3 {
   /**
    * renderPrimary and renderSecondary take the same arguments: a source rectangle, a target point
    * and two flags.
    */
   void renderPrimary(int x, int y, int width, int height, int targetX, int targetY, boolean flip, boolean rebase);

   void renderSecondary(int x, int y, int width, int height, int targetX, int targetY, boolean flip, boolean rebase);
}
