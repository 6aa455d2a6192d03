/**
 * Finds an entry in Registry.entries, addressed by a group shifted out of the key and a 16-bit
 * index, and asks Check.load for the group when the group or the slot is empty. Failures are
 * rethrown through ExceptionWrapper with a message made of messages text plus the call's
 * arguments.
 */
final class EntryLookup {
    static int callCount;

    static final CacheEntry lookup(byte guard, int key) {
        try {
            // Integer division by zero throws for guard values -28 to 42, and the outer handler
            // wraps that exception.
            int check = -124 % ((guard - 7) / 36);
            callCount++;
            int group = key >> -769537392;
            int index = 0xffff & key;

            if ((Registry.entries[group] == null) || (Registry.entries[group][index] == null)) {
                boolean loaded;
                try {
                    loaded = Check.load(group, 11770);
                    // A failed load returns null; after a successful load the slot is returned as
                    // it stands.
                    if (!loaded) {
                        return null;
                    }
                } catch (RuntimeException ex) {
                    throw ex;
                }
            }

            return Registry.entries[group][index];
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, messages[0] + guard + ',' + key + ')');
        }
    }

    static LruCache cache;

    /**
     * A guard below 58 clears the cache once more through a call with 84, which stops there.
     */
    public static void reset(byte guard) {
        try {
            cache = null;
            if (guard < 58) {
                reset((byte) 84);
            }
        } catch (RuntimeException ex) {
            throw ExceptionWrapper.wrap(ex, messages[1] + guard + ')');
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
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
                    key = 40;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 109;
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
        cache = new LruCache(100, 10);
    }
}
