/**
 * Decompresses a bzip2 block stream into a caller's byte array. decompress resets the bit reader
 * in the one static DecoderState and runs decodeBlocks under that object's lock. decodeBlocks
 * reads each block's symbol map, move-to-front coded selectors and delta coded Huffman lengths,
 * and builds tables with createHuffmanTable. It then decodes symbols through a blocked
 * move-to-front list and zero-run counts into the shared BzipBuffers.blockBuffer. It links that
 * buffer for the inverse Burrows–Wheeler transform, and runLengthDecode follows the links to
 * expand byte runs into the output; every bit is taken through readBits.
 */
final class Bzip2Decoder {
    /**
     * Loops over blocks until a header starts with 23 or the output fills; after runLengthDecode,
     * the used and runLength fields it leaves decide whether another block is read.
     */
    private static final void decodeBlocks(DecoderState state) {
        int randomised = 0;
        int i = 0;
        int bit = 0;
        int code = 0;
        int symbol = 0;
        int pos = 0;
        int mtfValue = 0;
        int length = 0;
        int groupIndex = 0;
        int groupPos = 0;
        int n = 0;
        int m = 0;
        int decoded = 0;
        int offset = 0;
        int minLength = 0;
        int[] limit = null;
        int[] base = null;
        int[] perm = null;
        // blockSize is fixed at 1, so the buffer holds 100000 entries; it is allocated once and
        // reused by every later block and call.
        state.blockSize = 1;
        if (BzipBuffers.blockBuffer == null) {
            BzipBuffers.blockBuffer = new int[state.blockSize * 100000];
        }
        boolean moreBlocks = true;
        while (moreBlocks) {
            byte value = readByte(state);
            // A first header byte of 23 ends the stream; any other value starts a block header.
            if (value == 23) {
                return;
            }

            // the rest of the block header is skipped
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);
            value = readByte(state);

            randomised = readBit(state);
            // originPointer is built from three bytes, most significant first, so bytes 0, 1, 2
            // give 258; it is the row where the inverse transform starts.
            state.originPointer = 0;

            value = readByte(state);
            state.originPointer = state.originPointer << 8 | value & 0xff;
            value = readByte(state);
            state.originPointer = state.originPointer << 8 | value & 0xff;
            value = readByte(state);
            state.originPointer = state.originPointer << 8 | value & 0xff;

            // Each of the 16 bits marks a range of 16 byte values, and only marked ranges carry 16
            // more bits below, so a set bit 3 covers bytes 48 to 63.
            for (i = 0; i < 16; i++) {
                bit = readBit(state);
                if (bit == 1) {
                    state.inUse16[i] = true;
                } else {
                    state.inUse16[i] = false;
                }
            }

            for (i = 0; i < 256; i++) {
                state.inUse[i] = false;
            }

            for (i = 0; i < 16; i++) {
                if (state.inUse16[i]) {
                    for (int j = 0; j < 16; j++) {
                        bit = readBit(state);
                        if (bit == 1) {
                            state.inUse[i * 16 + j] = true;
                        }
                    }
                }
            }

            buildSymbolMap(state);
            // Move-to-front positions 1 and up become symbols 2 and up, symbols 0 and 1 code zero
            // runs, and the last symbol ends the block; with 5 bytes in use the alphabet is 0 to 6
            // and endOfBlock is 6.
            int alphaSize = state.inUseCount + 2;
            // groupCount says how many Huffman tables follow, and each of the selectorCount
            // selectors picks one table for a group of 50 symbols.
            int groupCount = readBits(3, state);
            int selectorCount = readBits(15, state);

            // each selector is stored as a run of one bits
            for (pos = 0; pos < selectorCount; pos++) {
                // k one bits followed by a zero give move-to-front index k, so bits 110 give 2.
                mtfValue = 0;
                while (true) {
                    bit = readBit(state);
                    if (bit == 0) {
                        break;
                    }
                    mtfValue++;
                }
                state.selectorMtf[pos] = (byte) mtfValue;
            }

            byte[] mtfPositions = new byte[6];
            for (byte k = 0; k < groupCount; k++) {
                mtfPositions[k] = k;
            }

            // Undoes move-to-front on the selectors: the table at mtfIndex is taken and moved to
            // the front, so from order 0 1 2 the indexes 2 then 0 both select table 2.
            for (pos = 0; pos < selectorCount; pos++) {
                byte mtfIndex = state.selectorMtf[pos];
                byte selected = mtfPositions[mtfIndex];
                for (; mtfIndex > 0; mtfIndex--) {
                    mtfPositions[mtfIndex] = mtfPositions[mtfIndex - 1];
                }
                mtfPositions[0] = selected;
                state.selectors[pos] = selected;
            }

            // code lengths are delta coded per group
            for (int t = 0; t < groupCount; t++) {
                // Each table starts from a 5-bit length that carries over from symbol to symbol;
                // bits 10 add one, bits 11 subtract one and a 0 ends the symbol, so from 5 the
                // bits 10 10 0 give 7.
                length = readBits(5, state);
                for (i = 0; i < alphaSize; i++) {
                    while (true) {
                        bit = readBit(state);
                        if (bit == 0) {
                            break;
                        }
                        bit = readBit(state);
                        if (bit == 0) {
                            length++;
                        } else {
                            length--;
                        }
                    }
                    state.codeLengths[t][i] = (byte) length;
                }
            }

            for (int t = 0; t < groupCount; t++) {
                byte minimum = 32;
                byte maximum = 0;
                for (i = 0; i < alphaSize; i++) {
                    if (state.codeLengths[t][i] > maximum) {
                        maximum = state.codeLengths[t][i];
                    }
                    if (state.codeLengths[t][i] < minimum) {
                        minimum = state.codeLengths[t][i];
                    }
                }
                createHuffmanTable(state.limits[t], state.bases[t], state.perms[t], state.codeLengths[t], minimum, maximum, alphaSize);
                state.minLengths[t] = minimum;
            }

            // groupIndex starts at -1 so the first refill takes selector 0; counts will hold how
            // often each byte value is decoded.
            int endOfBlock = state.inUseCount + 1;
            groupIndex = -1;
            groupPos = 0;
            for (i = 0; i <= 255; i++) {
                state.counts[i] = 0;
            }

            // The move-to-front list sits at the end of the 4096-entry mtfArray as 16 blocks of 16
            // entries, with block n starting at mtfBase[n]; at first, block 0 begins at 3840 and
            // holds values 0 to 15. The free space in front lets an entry move to the front by
            // lowering mtfBase[0] instead of shifting the whole list.
            pos = 4095;

            for (n = 15; n >= 0; n--) {
                for (m = 15; m >= 0; m--) {
                    state.mtfArray[pos] = (byte) (n * 16 + m);
                    pos--;
                }
                state.mtfBase[n] = pos + 1;
            }

            decoded = 0;
            // each selector covers 50 symbols
            if (groupPos == 0) {
                groupIndex++;
                groupPos = 50;
                byte group = state.selectors[groupIndex];
                minLength = state.minLengths[group];
                limit = state.limits[group];
                perm = state.perms[group];
                base = state.bases[group];
            }
            groupPos--;
            // A symbol is decoded by reading minLength bits, then one more bit while the code
            // exceeds limit for its length; the code minus base for that length indexes perm.
            int codeLength = minLength;
            code = readBits(codeLength, state);
            while (code > limit[codeLength]) {
                codeLength++;
                bit = readBit(state);
                code = code << 1 | bit;
            }
            symbol = perm[code - base[codeLength]];

            while (symbol != endOfBlock) {
                // Symbols 0 and 1 are digits of a run count, least significant first, worth n and
                // 2n with n doubling each time; m starts at -1 and gains 1 after the loop, so
                // digits 0, 1 give 1 + 4 = 5 copies.
                if (symbol == 0 || symbol == 1) {
                    m = -1;
                    n = 1;
                    do {
                        if (symbol == 0) {
                            m = m + n;
                        } else if (symbol == 1) {
                            m = m + 2 * n;
                        }
                        n = n * 2;

                        if (groupPos == 0) {
                            groupIndex++;
                            groupPos = 50;
                            byte group = state.selectors[groupIndex];
                            minLength = state.minLengths[group];
                            limit = state.limits[group];
                            perm = state.perms[group];
                            base = state.bases[group];
                        }
                        groupPos--;
                        int runCodeLength = minLength;
                        code = readBits(runCodeLength, state);

                        while (code > limit[runCodeLength]) {
                            runCodeLength++;
                            bit = readBit(state);
                            code = code << 1 | bit;
                        }

                        symbol = perm[code - base[runCodeLength]];
                    } while (symbol == 0 || symbol == 1);
                    m++;

                    byte runByte = state.symbolMap[state.mtfArray[state.mtfBase[0]] & 0xff];
                    state.counts[runByte & 0xff] += m;
                    while (m > 0) {
                        BzipBuffers.blockBuffer[decoded] = runByte & 0xff;
                        decoded++;
                        m--;
                    }
                } else {
                    m = symbol - 1;
                    byte mtfByte;
                    // Positions under 16 lie in block 0 and are shifted in place, four at a time
                    // and then singly.
                    if (m < 16) {
                        pos = state.mtfBase[0];
                        mtfByte = state.mtfArray[pos + m];
                        for (; m > 3; m -= 4) {
                            int at = pos + m;
                            state.mtfArray[at] = state.mtfArray[at - 1];
                            state.mtfArray[at - 1] = state.mtfArray[at - 2];
                            state.mtfArray[at - 2] = state.mtfArray[at - 3];
                            state.mtfArray[at - 3] = state.mtfArray[at - 4];
                        }
                        for (; m > 0; m--) {
                            state.mtfArray[pos + m] = state.mtfArray[pos + m - 1];
                        }
                        state.mtfArray[pos] = mtfByte;
                    } else {
                        // Farther positions split into block m / 16 and offset m % 16, so 37 is
                        // block 2, offset 5. The entry leaves its block, each earlier block passes
                        // its last entry to the start of the next, and the entry goes one slot
                        // before block 0, so every block keeps 16 entries.
                        n = m / 16;
                        offset = m % 16;
                        pos = state.mtfBase[n] + offset;
                        mtfByte = state.mtfArray[pos];
                        while (pos > state.mtfBase[n]) {
                            state.mtfArray[pos] = state.mtfArray[pos - 1];
                            pos--;
                        }
                        state.mtfBase[n]++;

                        while (n > 0) {
                            state.mtfBase[n]--;
                            state.mtfArray[state.mtfBase[n]] = state.mtfArray[state.mtfBase[n - 1] + 16 - 1];
                            n--;
                        }
                        state.mtfBase[0]--;
                        state.mtfArray[state.mtfBase[0]] = mtfByte;

                        // the front block reached the start, so all blocks are packed to the end again
                        if (state.mtfBase[0] == 0) {
                            // Copying from block 15 downward works in place, since every entry
                            // moves up or stays where it is, so no unread entry is overwritten.
                            pos = 4095;
                            for (n = 15; n >= 0; n--) {
                                for (m = 15; m >= 0; m--) {
                                    state.mtfArray[pos] = state.mtfArray[state.mtfBase[n] + m];
                                    pos--;
                                }
                                state.mtfBase[n] = pos + 1;
                            }
                        }
                    }
                    // The list value indexes symbolMap for the real byte, which is counted and
                    // stored in the low 8 bits of the next buffer slot.
                    state.counts[state.symbolMap[mtfByte & 0xff] & 0xff]++;
                    BzipBuffers.blockBuffer[decoded] = state.symbolMap[mtfByte & 0xff] & 0xff;
                    decoded++;

                    if (groupPos == 0) {
                        groupIndex++;
                        groupPos = 50;
                        byte group = state.selectors[groupIndex];
                        minLength = state.minLengths[group];
                        limit = state.limits[group];
                        perm = state.perms[group];
                        base = state.bases[group];
                    }
                    groupPos--;
                    int nextCodeLength = minLength;
                    code = readBits(nextCodeLength, state);
                    while (code > limit[nextCodeLength]) {
                        nextCodeLength++;
                        bit = readBit(state);
                        code = code << 1 | bit;
                    }
                    symbol = perm[code - base[nextCodeLength]];
                }
            }

            // cumulative[b] becomes the count of bytes smaller than b; with no smaller bytes,
            // counts of 2 for byte 65 and 1 for byte 66 give starts 0 and 2.
            state.runLength = 0;
            state.outputChar = 0;
            state.cumulative[0] = 0;

            for (i = 1; i <= 256; i++) {
                state.cumulative[i] = state.counts[i - 1];
            }

            for (i = 1; i <= 256; i++) {
                state.cumulative[i] += state.cumulative[i - 1];
            }

            // Each position i is written into the upper bits of slot cumulative[byte], its place
            // in sorted order, while that slot's own byte stays in the low 8 bits; the upper bits
            // are zero beforehand because stored bytes were masked to 8 bits.
            for (i = 0; i < decoded; i++) {
                value = (byte) (BzipBuffers.blockBuffer[i] & 0xff);
                BzipBuffers.blockBuffer[state.cumulative[value & 0xff]] |= i << 8;
                state.cumulative[value & 0xff]++;
            }

            // The walk starts from originPointer's link: that entry gives the first byte and the
            // next link, and used counts it as the first entry taken.
            state.position = BzipBuffers.blockBuffer[state.originPointer] >> 8;
            state.used = 0;
            state.position = BzipBuffers.blockBuffer[state.position];
            state.lastByte = (byte) (state.position & 0xff);
            state.position >>= 8;
            state.used++;
            state.blockLength = decoded;

            runLengthDecode(state);

            // If the block ran out with no pending run, the next block is read; if the output
            // filled first, decoding stops.
            if (state.used == state.blockLength + 1 && state.runLength == 0) {
                moreBlocks = true;
            } else {
                moreBlocks = false;
            }
        }
    }

    /**
     * Lists the marked byte values in ascending order, so marks at 65 and 97 give symbolMap 65, 97
     * and inUseCount 2.
     */
    private static final void buildSymbolMap(DecoderState state) {
        state.inUseCount = 0;
        for (int i = 0; i < 256; i++) {
            if (state.inUse[i]) {
                state.symbolMap[state.inUseCount] = (byte) i;
                state.inUseCount++;
            }
        }
    }

    /**
     * Builds canonical code tables: perm lists symbols by code length, then by symbol; limit[len]
     * is the largest code of that length; and base[len] is subtracted from such a code to give its
     * index in perm.
     */
    private static final void createHuffmanTable(int[] limit, int[] base, int[] perm, byte[] length, int minLength, int maxLength, int alphaSize) {
        int permIndex = 0;
        for (int i = minLength; i <= maxLength; i++) {
            for (int j = 0; j < alphaSize; j++) {
                if (length[j] == i) {
                    perm[permIndex] = j;
                    permIndex++;
                }
            }
        }

        for (int i = 0; i < 23; i++) {
            base[i] = 0;
        }

        for (int i = 0; i < alphaSize; i++) {
            base[length[i] + 1]++;
        }

        for (int i = 1; i < 23; i++) {
            base[i] += base[i - 1];
        }

        for (int i = 0; i < 23; i++) {
            limit[i] = 0;
        }

        int code = 0;
        for (int i = minLength; i <= maxLength; i++) {
            code += base[i + 1] - base[i];
            limit[i] = code - 1;
            code <<= 1;
        }

        // For lengths 1, 2, 2 on symbols A, B, C: perm is A B C, limit[1] = 0, limit[2] = 3, and
        // base[2] becomes 2 - 1 = 1. Bit 0 decodes A, while bits 10 and 11 exceed limit[1], read
        // one more bit and give perm[2 - 1] = B and perm[3 - 1] = C.
        for (int i = minLength + 1; i <= maxLength; i++) {
            base[i] = (limit[i - 1] + 1 << 1) - base[i];
        }
    }

    /**
     * Returns the next count bits, most significant first: whole bytes join bitBuffer until enough
     * are live, then the top count live bits are masked out. With 0xB4 loaded and count 3 the
     * result is 5 and 5 bits stay live; totalIn counts the bytes taken.
     */
    private static final int readBits(int count, DecoderState state) {
        while (state.liveBits < count) {
            state.bitBuffer = state.bitBuffer << 8 | state.input[state.inputOffset] & 0xff;
            state.liveBits += 8;
            state.inputOffset++;
            state.totalIn++;
        }

        int value = state.bitBuffer >> state.liveBits - count & (1 << count) - 1;
        state.liveBits -= count;
        return value;
    }

    private static final byte readBit(DecoderState state) {
        return (byte) readBits(1, state);
    }

    private static final byte readByte(DecoderState state) {
        return (byte) readBits(8, state);
    }

    /**
     * Follows the links and expands runs into output. State fields are copied to locals and
     * written back at the end, so a run cut short by a full output stays in runLength and outChar.
     * end is blockLength + 1 because used already counts the entry read before the call.
     */
    private static final void runLengthDecode(DecoderState state) {
        byte outChar = state.outputChar;
        int runLength = state.runLength;
        int used = state.used;
        int lastByte = state.lastByte;
        int[] data = BzipBuffers.blockBuffer;
        int position = state.position;
        byte[] output = state.output;
        int outOffset = state.outputOffset;
        int available = state.available;
        int availableBefore = available;
        int end = state.blockLength + 1;

        outer:
        while (true) {
            flush:
            {
                // write out what is left of the pending run
                if (runLength > 0) {
                    // Leaving the flush block with the run written goes on to read more entries;
                    // running out of space leaves the outer loop with the rest kept in runLength.
                    while (available != 0) {
                        if (runLength != 1) {
                            output[outOffset] = outChar;
                            runLength--;
                            outOffset++;
                            available--;
                            continue;
                        }
                        if (available == 0) {
                            runLength = 1;
                            break;
                        }
                        output[outOffset] = outChar;
                        outOffset++;
                        available--;
                        break flush;
                    }
                    break outer;
                }
            }

            while (true) {
                if (used == end) {
                    runLength = 0;
                    break;
                }

                // outChar is the byte being emitted while lastByte moves on to the next one, so a
                // differing byte means outChar is written once.
                outChar = (byte) lastByte;
                int entry = data[position];
                byte current = (byte) entry;
                position = entry >> 8;
                used++;

                if (current != lastByte) {
                    lastByte = current;
                    if (available == 0) {
                        runLength = 1;
                        break;
                    }
                    output[outOffset] = outChar;
                    outOffset++;
                    available--;
                } else {
                    // Equal bytes form a run: up to two more entries raise runLength to 2 or 3,
                    // and the next outer pass writes the run in the flush block.
                    if (used != end) {
                        runLength = 2;
                        int second = data[position];
                        byte secondByte = (byte) second;
                        position = second >> 8;
                        if (++used != end) {
                            if (secondByte != lastByte) {
                                lastByte = secondByte;
                            } else {
                                runLength = 3;
                                int third = data[position];
                                byte thirdByte = (byte) third;
                                position = third >> 8;
                                if (++used != end) {
                                    if (thirdByte != lastByte) {
                                        lastByte = thirdByte;
                                    } else {
                                        // four equal bytes are followed by the count of further repeats
                                        int fourth = data[position];
                                        byte extra = (byte) fourth;
                                        int next = fourth >> 8;
                                        used++;
                                        // A count of 3 gives 7 copies in all; the entry after the
                                        // count becomes the next byte to compare.
                                        runLength = (extra & 0xff) + 4;
                                        int fifth = data[next];
                                        lastByte = (byte) fifth;
                                        position = fifth >> 8;
                                        used++;
                                    }
                                }
                            }
                        }
                        continue outer;
                    }
                    if (available == 0) {
                        runLength = 1;
                        break;
                    }
                    output[outOffset] = outChar;
                    outOffset++;
                    available--;
                }
            }
            break;
        }

        state.totalOut += availableBefore - available;
        state.outputChar = outChar;
        state.runLength = runLength;
        state.used = used;
        state.lastByte = lastByte;
        BzipBuffers.blockBuffer = data;
        state.position = position;
        state.output = output;
        state.outputOffset = outOffset;
        state.available = available;
    }

    /**
     * Reads from input starting at inputOffset and returns the bytes written, which is
     * outputLength minus the space left.
     */
    static final int decompress(byte[] output, int outputLength, byte[] input, int inputLength, int inputOffset) {
        synchronized (state) {
            state.input = input;
            state.inputOffset = inputOffset;
            state.output = output;
            state.outputOffset = 0;
            state.available = outputLength;
            state.liveBits = 0;
            state.bitBuffer = 0;
            state.totalIn = 0;
            state.totalOut = 0;

            decodeBlocks(state);

            int written = outputLength - state.available;
            state.input = null;
            state.output = null;
            return written;
        }
    }

    public static void release() {
        state = null;
    }

    private static DecoderState state = new DecoderState();
}
