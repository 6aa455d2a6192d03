/**
 * Serialises every changed preference into one byte payload, writes it to a cache file, then
 * records the save time and clears the pending flag. sendRequest reads PreferenceFlags.changed and
 * PreferenceValues.values by the same index. Failures during the save are swallowed, but the
 * stream is still closed and the bookkeeping still runs. sendRequest, resetState and the
 * constructor rethrow runtime exceptions with a message built from the strings table and their
 * arguments.
 */
final class RequestHelper {

    static final void sendRequest(int guard) {
        // Read once; it decides whether the first entry skips the bounds check and whether the
        // loop stops after writing.
        boolean flagSet = (client.controlFlag != 0);
        try {
            callCount++;
            CacheFile stream = null;
            try {
                stream = FileStore.open((byte) 102, "");
                // Sized as 3 bytes plus 6 per changed preference, e.g. 4 changed entries give 27
                // bytes.
                BitReader payload = new BitReader(3 + Preferences.changedCount * 6);
                payload.writeByte(111, 1);
                payload.writeShort((byte) 22, Preferences.changedCount);
                // with the control flag set, the first entry is written before any bounds check
                boolean checkBounds = guard > 16;
                if (!checkBounds) {
                    resetState(55);
                    checkBounds = !flagSet;
                }
                for (int j = 0;; j++) {
                    if (checkBounds && j >= PreferenceValues.values.length) {
                        stream.write(payload.bytes, 0, 16383, payload.position);
                        if (!flagSet) {
                            break;
                        }
                        continue;
                    }
                    // Only flagged entries are appended, each as a short index followed by an int
                    // value.
                    if (PreferenceFlags.changed[j]) {
                        payload.writeShort((byte) 22, j);
                        payload.writeInt((byte) -3, PreferenceValues.values[j]);
                    }
                    checkBounds = true;
                }
            } catch (Exception ex) {
            }
            // The stream is closed whenever it was opened, even after a swallowed failure; close
            // errors are dropped too.
            try {
                if (stream != null) {
                    stream.close((byte) -107);
                }
            } catch (Exception ignored) {
            }
            // Runs whether or not the write succeeded.
            SaveState.lastSaveTime = Clock.now(false);
            PreferenceStatus.pending = false;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e, new StringBuffer(RequestHelper.strings[0]).append(guard).append(')').toString());
        }
    }

    /**
     * Empties the text input, sets the selection to -1, switches to the given mode and counts the
     * call.
     */
    static final void resetState(int mode) {
        try {
            RequestHelper.initCount++;
            InputText.value = "";
            InputSelection.index = -1;
            InputMode.current = mode;
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e,
                    new StringBuffer(RequestHelper.strings[4]).append(mode).append(')').toString());
        }
    }

    /**
     * A null archive fails on the getFileCount call, and the rethrown message records which
     * arguments were null.
     */
    RequestHelper(ResourceHandler handler, int guard, Archive archive) {
        new NodeCache(64);
        try {
            this.source = archive;
            streamId = this.source.getFileCount((byte) -21, 15);
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrap(e,
                    new StringBuffer(RequestHelper.strings[3]).append(handler != null ? RequestHelper.strings[1]
                            : RequestHelper.strings[2]).append(',').append(guard).append(',')
                            .append(archive != null ? RequestHelper.strings[1] : RequestHelper.strings[2])
                            .append(')').toString());
        }
    }

    private static char[] toXorChars(String input) {
        char[] book = input.toCharArray();
        if (book.length == 1) {
            final char[] array = book;
            final int n = 0;
            array[n] ^= '\u0011';
        }
        return book;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, e.g. index 7 uses 72, and
     * interns the result.
     */
    private static String decodeString(char[] book) {
        for (int length = book.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 17;
                    break;
            }
            book[i] ^= key;
        }
        return new String(book).intern();
    }

    int streamId;
    static int callCount;
    static int initCount;
    private static final String[] strings;
    private Archive source;
    static {
        // Filled once at class load; entries 0, 3 and 4 begin exception messages, and 1 and 2 mark
        // a non-null or null argument.
        strings = new String[] {
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")) };
    }
}
