/**
 * Draws the parent's sprite with drawRotated about its centre and advances a per-instance counter
 * that feeds the next draw. renderFrame resolves the sprite's top-left corner from the parent's
 * horizontal and vertical anchors plus the parent's x and y. Static scratch arrays and an LruCache
 * are set up when the class loads and are dropped by resetCaches. Runtime exceptions are rethrown
 * through ExceptionWrapper with the call's arguments appended.
 */
final class FrameRenderer extends SceneTask {

    public final void renderFrame(boolean flag, boolean keepCount) {
        try {
            invocations++;
            int targetXPos = parent.horizontalAnchor.resolveX(17, sprite.getWidth(), LayoutState.horizontalMode) + parent.x;
            int targetYPos = parent.verticalAnchor.resolveY(LayoutDefaults.verticalMode, (byte) -90, sprite.getHeight()) + parent.y;
            // The centre is the top-left corner plus half the width and height, using integer
            // division: a 33-pixel-wide sprite at x 10 is centred at 10 + 16 = 26.
            sprite.drawRotated(targetXPos + sprite.getWidth() / 2, targetYPos + sprite.getHeight() / 2, 4096, this.pendingCount);
            // Unless keepCount is true, the counter restarts at -23 after the draw and then gains
            // frameDelta, so with frameDelta 5 the next draw uses -18.
            if (!keepCount) {
                this.pendingCount = -23;
            }

            this.pendingCount += this.parent.frameDelta;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, new StringBuffer(errorStrings[0]).append(flag).append(',').append(keepCount).append(')').toString());
        }
    }

    public static void resetCaches(int check) {
        try {
            arrayCache = null;
            scratchB = null;
            scratchA = null;
            if (check == 2)
                return;
            resetCaches(6);
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, new StringBuffer(errorStrings[1]).append(check).append(')').toString());
        }
    }

    FrameRenderer(Archive archive, GameSession session) {
        super(archive, session);
    }

    private static char[] toXorChars(String string) {
        char[] out = string.toCharArray();
        if (out.length == 1)
            out[0] = (char) (out[0] ^ 0x25);
        return out;
    }

    private static String xorDecode(char[] in) {
        char[] out = in;
        for (int i = 0, l = out.length; i < l; i++)
            out[i] = (char) (out[i] ^ "b\u0013Yw%".charAt(i % 5));
        return new String(out).intern();
    }

    /**
     * Starts at 0, so the first draw passes 0 whatever keepCount is.
     */
    private int pendingCount = 0;

    static int[] scratchA;

    static int[] scratchB;

    static int invocations;

    static boolean initialized;

    static LruCache arrayCache;

    private static final String[] errorStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    static {
        // Only scratchB and arrayCache are created here, so scratchA starts null; initialized is
        // set once and resetCaches leaves it unchanged.
        scratchB = new int[6];

        arrayCache = new LruCache(5, 4);
        initialized = true;
    }

}
