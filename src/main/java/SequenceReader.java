/**
 * Reads a Standard MIDI File from a byte array and yields its tracks' events in time order. load
 * records where each MTrk chunk starts and sets up per-track arrays of read position, absolute
 * tick and running-status opcode. All tracks share one buffer, so a track's position must be
 * restored before readEvent or advanceTrack and saved afterwards. A negative saved position marks
 * a track as ended, which findEarliestTrack and allTracksEnded both respect, and tickToTime
 * converts ticks using the tempo and offset that tempo events update.
 */
final class SequenceReader {

    /**
     * Rewinds every track to its chunk start, reads each first delta into ticks, and restarts the
     * timeline at the given offset with the default tempo; the buffer is left at the last track.
     */
    final void seekTo(long time) {
        timeOffset = time;
        tempo = 500000;
        int numTracks = trackPositions.length;
        for (int track = 0; track < numTracks; track++) {
            ticks[track] = 0;
            cachedOpcodes[track] = 0;
            buffer.position = trackStarts[track];
            advanceTrack(track);
            trackPositions[track] = buffer.position;
        }
    }

    /**
     * False after unload.
     */
    final boolean hasBuffer() {
        return !(buffer.bytes == null);
    }

    /**
     * Followed by saveTrackPosition, the -1 marks that track as ended.
     */
    final void resetPosition() {
        buffer.position = -1;
    }

    /**
     * Adds the next variable-length delta, so ticks hold absolute tick counts rather than deltas.
     */
    final void advanceTrack(int track) {
        ticks[track] += buffer.readVarInt(0);
    }

    final int readEvent(int track) {
        return readTrackEvent(track);
    }

    /**
     * On a tie the lower track index wins; -1 means every track has ended.
     */
    final int findEarliestTrack() {
        int earliest = -1;
        int minTicks = Integer.MAX_VALUE;
        int numTracks = trackPositions.length;
        for (int track = 0; track < numTracks; track++) {
            if (trackPositions[track] >= 0 && ticks[track] < minTicks) {
                earliest = track;
                minTicks = ticks[track];
            }
        }
        return earliest;
    }

    final boolean allTracksEnded() {
        int numTracks = trackPositions.length;
        for (int track = 0; track < numTracks; track++) {
            if (trackPositions[track] >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: offset 0, tempo 500000 and tick 96 give 48,000,000; the tick is widened to long
     * before multiplying.
     */
    final long tickToTime(int tick) {
        return timeOffset + (long) tick * tempo;
    }

    final void saveTrackPosition(int track) {
        trackPositions[track] = buffer.position;
    }

    final void restoreTrackPosition(int track) {
        buffer.position = trackPositions[track];
    }

    /**
     * A byte with its high bit set is a new status, consumed and cached; otherwise the cached
     * running status is reused and the byte stays unread as data.
     */
    private final int readTrackEvent(int track) {
        int opcode;
        byte statusByte = buffer.bytes[buffer.position];
        if (statusByte < 0) {
            opcode = statusByte & 0xFF;
            cachedOpcodes[track] = opcode;
            ++buffer.position;
        } else {
            opcode = cachedOpcodes[track];
        }
        // Sysex blocks are skipped and return 0, except that a 247 block whose first byte is
        // 241–243, 246, 248, 250–252 or 254 is decoded as that status.
        if (opcode == 240 || opcode == 247) {
            int advance = buffer.readVarInt(0);
            if (opcode == 247 && advance > 0) {
                int secondByte = buffer.bytes[buffer.position] & 255;
                if ((secondByte < 241 || secondByte > 243) && secondByte != 246 && secondByte != 248 && (secondByte < 250 || secondByte > 252) && secondByte != 254) {
                    buffer.position += advance;
                    return 0;
                } else {
                    ++buffer.position;
                    statusByte = (byte) secondByte;
                    opcode = statusByte & 0xFF;
                    cachedOpcodes[track] = opcode;
                }
            } else {
                buffer.position += advance;
                return 0;
            }
        }
        return decodeEvent(track, opcode);
    }

    /**
     * Drops the shared table that decodeEvent reads for every channel message; nothing in this
     * class rebuilds it.
     */
    public static void releaseTables() {
        SequenceReader.extraBytesTable = null;
    }

    final int getTrackCount() {
        return trackPositions.length;
    }

    /**
     * Reads the track count and division from the header, then steps over chunks by their length
     * until trackCount MTrk chunks are indexed; other chunks take no slot.
     */
    final void load(byte[] midiData) {
        buffer.bytes = midiData;
        // skip the file header up to the track count
        buffer.position = 10;
        int trackCount = buffer.readUnsignedShort(-14795);
        division = buffer.readUnsignedShort(-14795);
        tempo = 500000;
        trackStarts = new int[trackCount];
        int index = 0;
        while (index < trackCount) {
            int tagType = buffer.readInt(128);
            int tagLength = buffer.readInt(128);
            // "MTrk" chunk
            if (tagType == 1297379947) {
                trackStarts[index++] = buffer.position;
            }
            buffer.position += tagLength;
        }
        // Each track starts at its chunk start with tick 0 and no cached status.
        timeOffset = 0L;
        trackPositions = new int[trackCount];
        for (int track = 0; track < trackCount; track++) {
            trackPositions[track] = trackStarts[track];
        }
        ticks = new int[trackCount];
        cachedOpcodes = new int[trackCount];
    }

    /**
     * Returns 1 for end of track, 2 for a tempo change, 3 for other meta events, or a channel
     * status packed with its data bytes, e.g. 144 with data 60 and 100 gives 144 | 60<<8 |
     * 100<<16.
     */
    private final int decodeEvent(int track, int event) {
        if (event == 255) {
            int metaType = buffer.readUnsignedByte(255);
            int metaLength = buffer.readVarInt(0);
            if (metaType == 47) {
                buffer.position += metaLength;
                return 1;
            }
            if (metaType == 81) {
                int newTempo = buffer.readMedium(5);
                // The tempo takes 3 bytes, so only the remainder of the meta data is skipped.
                metaLength -= 3;
                // Keeps the current tick's time unchanged: at tick 100, going from 500000 to
                // 400000 adds 10,000,000, so tickToTime(100) stays 50,000,000.
                timeOffset += (long) ticks[track] * (tempo - newTempo);
                tempo = newTempo;
                buffer.position += metaLength;
                return 2;
            }
            buffer.position += metaLength;
            return 3;
        }
        // Indexed by status minus 128; the entry is how many data bytes follow.
        int extraBytes = SequenceReader.extraBytesTable[event - 128];
        int midiEvent = event;
        if (extraBytes >= 1) {
            midiEvent |= buffer.readUnsignedByte(255) << 8;
        }
        if (extraBytes >= 2) {
            midiEvent |= buffer.readUnsignedByte(255) << 16;
        }
        return midiEvent;
    }

    /**
     * Per-track methods need a fresh load after this.
     */
    final void unload() {
        buffer.bytes = null;
        trackStarts = null;
        trackPositions = null;
        ticks = null;
        cachedOpcodes = null;
    }

    /**
     * Read from the header; tickToTime does not use it.
     */
    int division;
    int[] ticks;
    private static byte[] extraBytesTable;
    /**
     * One buffer shared by all tracks; only its position moves between them.
     */
    private BitReader buffer = new BitReader(null);
    /**
     * Microseconds per quarter note; 500000 until a tempo event changes it.
     */
    private int tempo;
    /**
     * Accumulated shift that keeps tickToTime continuous across tempo changes.
     */
    private long timeOffset;
    private int[] trackStarts;
    /**
     * Saved read position per track; negative means ended.
     */
    private int[] trackPositions;
    private int[] cachedOpcodes;

    public SequenceReader() {
    }

    SequenceReader(byte[] buffer) {
        load(buffer);
    }

    static {
        // Entries 0–63 and 96–111 mean two data bytes, 64–95 one, and 113 to 115 give 1, 2 and 1;
        // every other entry stays 0.
        byte[] bytes = new byte[128];
        bytes[0] = 2;
        bytes[1] = 2;
        bytes[2] = 2;
        bytes[3] = 2;
        bytes[4] = 2;
        bytes[5] = 2;
        bytes[6] = 2;
        bytes[7] = 2;
        bytes[8] = 2;
        bytes[9] = 2;
        bytes[10] = 2;
        bytes[11] = 2;
        bytes[12] = 2;
        bytes[13] = 2;
        bytes[14] = 2;
        bytes[15] = 2;
        bytes[16] = 2;
        bytes[17] = 2;
        bytes[18] = 2;
        bytes[19] = 2;
        bytes[20] = 2;
        bytes[21] = 2;
        bytes[22] = 2;
        bytes[23] = 2;
        bytes[24] = 2;
        bytes[25] = 2;
        bytes[26] = 2;
        bytes[27] = 2;
        bytes[28] = 2;
        bytes[29] = 2;
        bytes[30] = 2;
        bytes[31] = 2;
        bytes[32] = 2;
        bytes[33] = 2;
        bytes[34] = 2;
        bytes[35] = 2;
        bytes[36] = 2;
        bytes[37] = 2;
        bytes[38] = 2;
        bytes[39] = 2;
        bytes[40] = 2;
        bytes[41] = 2;
        bytes[42] = 2;
        bytes[43] = 2;
        bytes[44] = 2;
        bytes[45] = 2;
        bytes[46] = 2;
        bytes[47] = 2;
        bytes[48] = 2;
        bytes[49] = 2;
        bytes[50] = 2;
        bytes[51] = 2;
        bytes[52] = 2;
        bytes[53] = 2;
        bytes[54] = 2;
        bytes[55] = 2;
        bytes[56] = 2;
        bytes[57] = 2;
        bytes[58] = 2;
        bytes[59] = 2;
        bytes[60] = 2;
        bytes[61] = 2;
        bytes[62] = 2;
        bytes[63] = 2;
        bytes[64] = 1;
        bytes[65] = 1;
        bytes[66] = 1;
        bytes[67] = 1;
        bytes[68] = 1;
        bytes[69] = 1;
        bytes[70] = 1;
        bytes[71] = 1;
        bytes[72] = 1;
        bytes[73] = 1;
        bytes[74] = 1;
        bytes[75] = 1;
        bytes[76] = 1;
        bytes[77] = 1;
        bytes[78] = 1;
        bytes[79] = 1;
        bytes[80] = 1;
        bytes[81] = 1;
        bytes[82] = 1;
        bytes[83] = 1;
        bytes[84] = 1;
        bytes[85] = 1;
        bytes[86] = 1;
        bytes[87] = 1;
        bytes[88] = 1;
        bytes[89] = 1;
        bytes[90] = 1;
        bytes[91] = 1;
        bytes[92] = 1;
        bytes[93] = 1;
        bytes[94] = 1;
        bytes[95] = 1;
        bytes[96] = 2;
        bytes[97] = 2;
        bytes[98] = 2;
        bytes[99] = 2;
        bytes[100] = 2;
        bytes[101] = 2;
        bytes[102] = 2;
        bytes[103] = 2;
        bytes[104] = 2;
        bytes[105] = 2;
        bytes[106] = 2;
        bytes[107] = 2;
        bytes[108] = 2;
        bytes[109] = 2;
        bytes[110] = 2;
        bytes[111] = 2;
        bytes[113] = 1;
        bytes[114] = 2;
        bytes[115] = 1;
        extraBytesTable = bytes;
    }
}
