/**
 * decodeTriplets takes the arrays returned by ArrayUtil2.rows for a row. When ArrayUtil2.active is
 * set and isLoaded(80) is true, it fills the first three arrays from one texture row, each entry
 * taken from a pixel through BitOps.and with a mask and a shift. Failures are rethrown through
 * ExceptionWrapper with a message made of messages text plus the arguments. masks and initialized
 * are set at class load, and release clears masks and pixelSource.
 */
final class PixelBuffer extends BaseRenderer {
    static int[] masks;
    static Texture pixelSource;
    static boolean initialized;
    static int callCount;

    public static void release(int key) {
        try {
            pixelSource = null;
            masks = null;
            if (key != 439632196) {
                release(104);
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, messages[0] + key + ')');
        }
    }

    /**
     * The arrays are returned whether they were filled or not.
     */
    final int[][] decodeTriplets(byte guard, int row) {
        int flag = client.controlFlag;
        try {
            callCount++;
            int[][] channels = ArrayUtil2.rows(112, row);
            try {
                try {
                    if (ArrayUtil2.active && isLoaded(80)) {
                        int index;
                        int[] red = channels[0];
                        int[] green = channels[1];
                        int[] blue = channels[2];
                        // Subtracting a negated value adds it, so pixel rowStart + index % width
                        // is read; with dimension 64, row 65, width 64 and index 3 that is 64 + 3
                        // = 67.
                        int rowStart = row % dimension * dimension;
                        index = 0;
                        // the bound is tested before each pixel unless the flag skips the first test
                        boolean checkBound = flag == 0;

                        // The loop alternates a bound test against TextureConfig.size with one
                        // pixel step; a nonzero flag skips only the first test, so one pixel is
                        // handled before any check.
                        while (true) {
                            if (checkBound) {
                                if (TextureConfig.size <= index) {
                                    break;
                                }
                                checkBound = false;
                                continue;
                            }
                            int pixel = pixels[rowStart - -(index % width)];
                            blue[index] = BitOps.and(255, pixel) << -1973150908;
                            green[index] = BitOps.and(4080, pixel >> 439632196);
                            red[index] = BitOps.and(16711680, pixel) >> 291635788;
                            index++;
                            checkBound = true;
                        }
                    }

                    if (guard != 114) {
                        decodeTriplets((byte) -7, 100);
                    }
                } catch (RuntimeException ex) {
                    throw ex;
                }
                return channels;
            } catch (RuntimeException ex) {
                throw ex;
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, messages[1] + guard + ',' + row + ')');
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each char with a key that cycles through five values and interns the result;
     * stringToChars first XORs a one-char string.
     */
    private static String charsToString(char[] cs) {
        char[] chars = cs;
        for (int i = 0; chars.length > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 7;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] messages = new String[]{
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };

    static {
        masks = new int[]{1, 2, 4, 8};
        initialized = false;
    }

    public PixelBuffer() {
    }
}
