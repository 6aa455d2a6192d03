final class SoundEnvelope {

    byte flags;

    int endOffset;

    int length;

    short tuning;

    int startOffset;

    int startLevel;

    short pitch;

    short volume;

    boolean looping;

    int repeatCount;

    static boolean verbose;

    private static final String errorPrefix = xorDecode(toXorChars(""));

    static {
        verbose = false;
    }

    // Constructor for sound envelope

    SoundEnvelope(int startOffset, int length, int endOffset, int startLevel, int pitch, int volume, int tuning, int startTime, int flags, boolean waitForPeriod, boolean isAllowed, int repeatCount) {
        try {
            this.repeatCount = repeatCount;
            this.volume = (short) volume;
            this.startOffset = startOffset;
            this.length = length;
            this.flags = (byte) flags;
            this.startLevel = startLevel;
            this.endOffset = endOffset;
            this.tuning = (short) tuning;
            this.pitch = (short) pitch;
            this.looping = isAllowed;
        } catch (RuntimeException exception) {
            throw ExceptionWrapper.wrap(exception,
                    (errorPrefix +
                            startOffset +
                            ',' +
                            length +
                            ',' +
                            endOffset +
                            ',' +
                            startLevel +
                            ',' +
                            pitch +
                            ',' +
                            volume +
                            ',' +
                            tuning +
                            ',' +
                            startTime +
                            ',' +
                            flags +
                            ',' +
                            waitForPeriod +
                            ',' +
                            isAllowed +
                            ',' +
                            repeatCount +
                            ')'));
        }
    }

    private static char[] toXorChars(String string) {
        char[] out = string.toCharArray();
        if (out.length == 1)
            out[0] = (char) (out[0] ^ 0x38);
        return out;
    }

    private static String xorDecode(char[] in) {
        char[] out = in;
        for (int i = 0, l = out.length; i < l; i++)
            out[i] = (char) (out[i] ^ "V\u000f&S8".charAt(i % 5));
        return new String(out).intern();
    }


}
