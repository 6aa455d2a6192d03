/**
 * Abstract list node whose subclasses read a command from a BitReader and apply it to a Song, with
 * static helpers beside it. lookupOrCreate finds or adds a CacheEntry4 in CacheStore.entries keyed
 * by id, subId, index and option, attaches a model to it and counts each call in counter.
 * clearCaches drops the static short and int buffers. Runtime exceptions are rethrown through
 * ExceptionWrapper with the arguments in the message.
 */
abstract class SoundDataBase extends ListNode {

    static short[] shortBuffer;

    static int[] intBuffer;

    static int counter;

    /**
     * Message prefixes for wrapped exceptions: entry 0 for lookupOrCreate, entry 3 for
     * clearCaches, and entries 2 and 1 are appended in place of the model when it is non-null or
     * null.
     */
    private static final String[] stringTable = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    abstract void applyCommand(byte guard, Song song);

    public static void clearCaches(boolean skipSecondClear) {
        try {
            intBuffer = null;
            shortBuffer = null;
            // Either way both buffers end up null.
            if (skipSecondClear)
                return;
            shortBuffer = null;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, new StringBuffer(stringTable[3]).append(skipSecondClear).append(')').toString());
        }
    }

    // Updates the cache entry matching the given keys, creating it if it doesn't already exist
    static final void lookupOrCreate(byte dummy, int index, ModelInfo model, int id, int subId, int option) {
        int flag = client.controlFlag;
        try {
            // Counted before any check, so calls that later throw are counted too.
            counter++;
            // Throws an ArithmeticException for some values of the dummy argument
            int check = 64 % ((27 - dummy) / 49);
            CacheEntry4 entry = null;
            CacheEntry4 candidate = (CacheEntry4) CacheStore.entries.first(1401);
            // A set control flag makes the first comparison skip the null check
            boolean skipNullCheck = flag != 0;
            // Linear search in list order; the first entry matching all four keys wins, so any
            // later duplicate is never updated.
            while (skipNullCheck || candidate != null) {
                skipNullCheck = false;
                if (candidate.id == id && subId == candidate.subId && index == candidate.index && candidate.option == option) {
                    entry = candidate;
                    break;
                }
                candidate = (CacheEntry4) CacheStore.entries.next((byte) -114);
            }
            while (flag != 0) {
            }
            // With no match a new entry carrying the four keys is added, so a repeat call with the
            // same keys updates it instead of adding another.
            if (entry == null) {
                entry = new CacheEntry4();
                entry.option = option;
                entry.subId = subId;
                entry.index = index;
                entry.id = id;
                CacheStore.entries.add(71, entry);
            }
            // Found and new entries alike end marked active and not stale, holding the given model
            // in place of any earlier one.
            entry.stale = false;
            entry.model = model;
            entry.active = true;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e,
                    new StringBuffer(stringTable[0]).append(dummy).append(',').append(index).append(',')
                            .append(model != null ? stringTable[2] : stringTable[1]).append(',').append(id)
                            .append(',').append(subId).append(',').append(option).append(')').toString());
        }
    }

    abstract void readCommand(BitReader reader, byte guard);

    private static char[] toXorChars(String string) {
        char[] out = string.toCharArray();
        if (out.length == 1)
            out[0] = (char) (out[0] ^ 0x56);
        return out;
    }

    private static String xorDecode(char[] in) {
        char[] out = in;
        for (int i = 0, l = out.length; i < l; i++)
            out[i] = (char) (out[i] ^ "bT\u007f\u0013V".charAt(i % 5));
        return new String(out).intern();
    }

}
