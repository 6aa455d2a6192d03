/**
 * Decodes a packed block-transform audio stream into 8-bit signed PCM and wraps it in a
 * SampleData. Setup that every instance shares is built once from file 0 of group 0 into static
 * fields: block sizes, inverse-MDCT twiddle and bit-reversal tables, and the codebook, floor,
 * residue, mapping and mode lists. Each instance then parses its own header and packet list.
 * readPcm decodes those packets in order through decodePacket, which uses the static LSB-first bit
 * cursor and the static workBuffer, overlap-adds each block onto the one before, and returns the
 * clamped samples.
 */
final class Bitstream extends ListNode {
	/**
	 * Returns null if the shared tables can't be loaded yet, after calling releaseEntry on the
	 * group, or if getSingleFile yields no bytes; otherwise the group's single file is parsed into
	 * a new instance.
	 */
	static final Bitstream readFromStream(Archive archive, int group) {
		if (!ensureInitialized(archive)) {
			archive.releaseEntry(group, (byte) 50);
			return null;
		}
		byte bytes[] = archive.getSingleFile(group, (byte) 41);
		if (bytes == null)
			return null;
		else
			return new Bitstream(bytes);
	}

	/**
	 * Like readFromStream but for one file of a group; if the shared tables are missing it calls
	 * requestEntry for that file before returning null.
	 */
	static final Bitstream readFromStreamAt(Archive archive, int group, int file) {
		if (!ensureInitialized(archive)) {
			archive.requestEntry(group, 0, file);
			return null;
		}
		byte bytes[] = archive.getFile(true, file, group);
		if (bytes == null)
			return null;
		else
			return new Bitstream(bytes);
	}

	/**
	 * Drops every shared table and resets the loaded flag, so the next ensureInitialized rebuilds
	 * them from the archive; the cursor position fields are left as they are.
	 */
	public static void clearTables() {
		rawData = null;
		blockFlags = null;
		mappings = null;
		workBuffer = null;
		shortTwiddles0 = null;
		shortTwiddles1 = null;
		shortTwiddles2 = null;
		longTwiddles0 = null;
		longTwiddles1 = null;
		longTwiddles2 = null;
		shortBitReverse = null;
		longBitReverse = null;
		codebooks = null;
		floorMappings = null;
		floors = null;
		residues = null;
		initialized = false;
	}

	/**
	 * Decodes in steps: remaining, when given, is a sample budget that each packet's written count
	 * reduces. A null return means the budget ran out, and outputBuffer, writePos and packetIndex
	 * are kept so the next call resumes at the same packet. When all packets are done the buffer
	 * goes to a new SampleData and outputBuffer is cleared, so a later call starts again from the
	 * first packet.
	 */
	final SampleData readPcm(int remaining[]) {
		if (remaining != null && remaining[0] <= 0) {
			return null;
		}
		// previousOutput must be longBlockSize long because decodePacket swaps it with the static
		// workBuffer, which has that length.
		if (outputBuffer == null) {
			previousBlockSize = 0;
			previousOutput = new float[longBlockSize];
			outputBuffer = new byte[sampleCount];
			writePos = 0;
			packetIndex = 0;
		}
		while (packetIndex < packets.length) {
			if (remaining != null && remaining[0] <= 0) {
				return null;
			}
			// The first packet only primes the overlap, so decodePacket returns null and nothing
			// is written for it.
			float samples[] = decodePacket(packetIndex);
			if (samples != null) {
				int pos = writePos;
				int limit = samples.length;
				// Trims the copy so output never runs past the header's sampleCount.
				if (limit > sampleCount - pos) {
					limit = sampleCount - pos;
				}
				for (int j = 0; j < limit; j++) {
					// Maps -1..1 onto 0..256 and then clamps: above 255 becomes -1 through
					// ~value>>31 and negatives become 0, and subtracting 128 makes a signed byte.
					// For example 0.5 gives 192 and then byte 64, while 1.5 gives 320, then -1,
					// then byte 127.
					int value = (int) (128F + 128F * samples[j]);
					if ((value & 0xffffff00) != 0) {
						value = ~value >> 31;
					}
					outputBuffer[pos++] = (byte) (value - 128);
				}
				if (remaining != null) {
					remaining[0] -= pos - writePos;
				}
				writePos = pos;
			}
			packetIndex++;
		}
		previousOutput = null;
		byte out[] = outputBuffer;
		outputBuffer = null;
		return new SampleData(sampleRate, out, loopStart, loopEnd, pingPong);
	}

	/**
	 * Builds the shared tables on first use; returns false with no state changed while that file
	 * isn't available.
	 */
	private static final boolean ensureInitialized(Archive archive) {
		if (!initialized) {
			byte bytes[] = archive.getFile(true, 0, 0);
			if (bytes == null)
				return false;
			initTables(bytes);
		}
		return true;
	}

	/**
	 * Every reader in this class, decodePacket included, goes through this one static cursor, so
	 * only one stream can be read at a time.
	 */
	private static final void setBitSource(byte data[], int offset) {
		rawData = data;
		readPos = offset;
		bitOffset = 0;
	}

	// reads bits least significant first
	static final int readBits(int count) {
		int value = 0;
		int shift = 0;
		int taken;
		// Takes the rest of the current byte while count covers it. For example, with bitOffset 6
		// and count 4 the top 2 bits of this byte become value bits 0-1, the tail step takes the
		// next byte's low 2 bits as bits 2-3, and bitOffset ends at 2.
		for (; count >= 8 - bitOffset; count -= taken) {
			taken = 8 - bitOffset;
			// The mask strips the sign bits that >> copies in from a negative byte.
			value += (rawData[readPos] >> bitOffset & (1 << taken) - 1) << shift;
			bitOffset = 0;
			readPos++;
			shift += taken;
		}
		if (count > 0) {
			value += (rawData[readPos] >> bitOffset & (1 << count) - 1) << shift;
			bitOffset += count;
		}
		return value;
	}

	static final int readBit() {
		int bit = rawData[readPos] >> bitOffset & 1;
		bitOffset++;
		// When bitOffset reaches 8 this adds 1 to readPos and the mask wraps the offset back to 0.
		readPos += bitOffset >> 3;
		bitOffset &= 7;
		return bit;
	}

	// packed float: 21-bit mantissa, 10-bit biased exponent, sign in the top bit
	static final float unpackFloat(int bits) {
		int mantissa = bits & 0x1fffff;
		int sign = bits & 0x80000000;
		int exponent = (bits & 0x7fe00000) >> 21;
		if (sign != 0) {
			mantissa = -mantissa;
		}
		// For example, an exponent field of 790 with mantissa 3 gives 3*2^2 = 12.0, and a set sign
		// bit makes it -12.0.
		return (float) (mantissa * Math.pow(2.0, exponent - 788));
	}

	private static final void initTables(byte input[]) {
		setBitSource(input, 0);
		// Sizes are stored as 4-bit exponents, so a field of 8 means 256 samples; workBuffer takes
		// the long size so it can hold either block.
		shortBlockSize = 1 << readBits(4);
		longBlockSize = 1 << readBits(4);
		workBuffer = new float[longBlockSize];
		for (int z = 0; z < 2; z++) {
			int blocksize = z != 0 ? longBlockSize : shortBlockSize;
			int blocksizeOver2 = blocksize >> 1;
			int blocksizeOver4 = blocksize >> 2;
			int blocksizeOver8 = blocksize >> 3;
			// For a block of N samples: twiddle0 holds N/4 (cos, -sin) pairs of 4πi/N, twiddle1
			// holds N/4 (cos, sin) pairs of (2i+1)π/(2N), and twiddle2 holds N/8 (cos, -sin) pairs
			// of (4i+2)π/N.
			float twiddle0[] = new float[blocksizeOver2];
			for (int i = 0; i < blocksizeOver4; i++) {
				twiddle0[2 * i] = (float) Math.cos(4 * i * 3.1415926535897931D / blocksize);
				twiddle0[2 * i + 1] = -(float) Math.sin(4 * i * 3.1415926535897931D / blocksize);
			}

			float twiddle1[] = new float[blocksizeOver2];
			for (int i = 0; i < blocksizeOver4; i++) {
				twiddle1[2 * i] = (float) Math.cos((i * 2 + 1) * 3.1415926535897931D / (2 * blocksize));
				twiddle1[2 * i + 1] = (float) Math.sin((i * 2 + 1) * 3.1415926535897931D / (2 * blocksize));
			}

			float twiddle2[] = new float[blocksizeOver4];
			for (int i = 0; i < blocksizeOver8; i++) {
				twiddle2[2 * i] = (float) Math.cos((i * 4 + 2) * 3.1415926535897931D / blocksize);
				twiddle2[2 * i + 1] = -(float) Math.sin((i * 4 + 2) * 3.1415926535897931D / blocksize);
			}

			int bitReverse[] = new int[blocksizeOver8];
			int indexBits = BitUtils.bitLength(blocksizeOver8 - 1, 18612);
			for (int i = 0; i < blocksizeOver8; i++) {
				bitReverse[i] = BitReversal.reverseBits(-126, i, indexBits);
			}

			if (z != 0) {
				longTwiddles0 = twiddle0;
				longTwiddles1 = twiddle1;
				longTwiddles2 = twiddle2;
				longBitReverse = bitReverse;
			} else {
				shortTwiddles0 = twiddle0;
				shortTwiddles1 = twiddle1;
				shortTwiddles2 = twiddle2;
				shortBitReverse = bitReverse;
			}
		}

		// Each section starts with a count stored as field value plus one, so a zero field still
		// means one entry; every read moves the shared cursor, so the sections must stay in this
		// order.
		int temp = readBits(8) + 1;
		codebooks = new Codebook[temp];
		for (int ii = 0; ii < temp; ii++)
			codebooks[ii] = new Codebook();

		temp = readBits(6) + 1;
		// These 16-bit entries are read only to move the cursor past them.
		for (int ii = 0; ii < temp; ii++)
			readBits(16);

		temp = readBits(6) + 1;
		floors = new Codebook2[temp];
		for (int ii = 0; ii < temp; ii++)
			floors[ii] = new Codebook2();

		temp = readBits(6) + 1;
		residues = new VorbisResidue[temp];
		for (int ii = 0; ii < temp; ii++)
			residues[ii] = new VorbisResidue();

		temp = readBits(6) + 1;
		floorMappings = new FloorMapping[temp];
		for (int ii = 0; ii < temp; ii++)
			floorMappings[ii] = new FloorMapping();

		// Each mode entry is one block-size flag bit, two skipped 16-bit fields and an 8-bit index
		// into floorMappings.
		temp = readBits(6) + 1;
		blockFlags = new boolean[temp];
		mappings = new int[temp];
		for (int ii = 0; ii < temp; ii++) {
			blockFlags[ii] = readBit() != 0;
			readBits(16);
			readBits(16);
			mappings[ii] = readBits(8);
		}

		initialized = true;
	}

	private final void parseHeader(byte input[]) {
		BitReader bitReader = new BitReader(input);
		sampleRate = bitReader.readInt(128);
		sampleCount = bitReader.readInt(128);
		loopStart = bitReader.readInt(128);
		loopEnd = bitReader.readInt(128);
		// A negative stored loop end marks a ping-pong loop, and its complement is the real end:
		// for example -1001 becomes 1000.
		if (loopEnd < 0) {
			loopEnd = ~loopEnd;
			pingPong = true;
		}

		int noRecords = bitReader.readInt(128);
		packets = new byte[noRecords][];
		for (int ii = 0; ii < noRecords; ii++) {
			int byteLength = 0;
			int tmp;
			// Lengths are byte runs in which 255 continues and the first smaller byte ends the
			// run, so 255, 255, 10 gives 520 bytes.
			do {
				tmp = bitReader.readUnsignedByte(255);
				byteLength += tmp;
			} while (tmp >= 255);
			byte tmpBuffer[] = new byte[byteLength];
			bitReader.readBytes(byteLength, 0, -16384, tmpBuffer);
			packets[ii] = tmpBuffer;
		}

	}

	private final float[] decodePacket(int packetNo) {
		float result[] = null;
		setBitSource(packets[packetNo], 0);
		// Skips the packet's first bit; the mode index width comes from BitUtils.bitLength of the
		// highest mode number.
		readBit();
		int mode = readBits(BitUtils.bitLength(mappings.length - 1, 18612));
		boolean longBlock = blockFlags[mode];
		int blocksize = longBlock ? longBlockSize : shortBlockSize;
		boolean previousLong = false;
		boolean nextLong = false;
		// Only long blocks carry flags for their neighbours' sizes; a short block always gets
		// full-width window edges on both sides.
		if (longBlock) {
			previousLong = readBit() != 0;
			nextLong = readBit() != 0;
		}
		int n = blocksize >> 1;
		int n2;
		int n3;
		int n1;
		int p;
		int n0;
		// The rising edge covers n0..n1 with width p, and next to a short block it is narrowed
		// around the quarter point. For example, a long 2048 after a short 256 gives n0 448, n1
		// 576, p 128, and otherwise 0, 1024, 1024.
		if (longBlock && !previousLong) {
			n0 = (blocksize >> 2) - (shortBlockSize >> 2);
			n1 = (blocksize >> 2) + (shortBlockSize >> 2);
			p = shortBlockSize >> 1;
		} else {
			n0 = 0;
			n1 = n;
			p = blocksize >> 1;
		}
		int n4;
		// The falling edge n2..n3 mirrors this around the three-quarter point: a long 2048 before
		// a short 256 spans 1472..1600 with width 128, and otherwise 1024..2048.
		if (longBlock && !nextLong) {
			n2 = blocksize - (blocksize >> 2) - (shortBlockSize >> 2);
			n3 = blocksize - (blocksize >> 2) + (shortBlockSize >> 2);
			n4 = shortBlockSize >> 1;
		} else {
			n2 = n;
			n3 = blocksize;
			n4 = blocksize >> 1;
		}
		FloorMapping floorMapping = floorMappings[mappings[mode]];
		Codebook2 floor = floors[floorMapping.selectors[floorMapping.selected]];
		// A false readFloor result marks the block silent: the residues still run, with the flag
		// passed in, but the floor curve and the transform are skipped.
		boolean noResidue = !floor.readFloor();
		for (int i = 0; i < floorMapping.subCount; i++) {
			VorbisResidue residue = residues[floorMapping.residueIds[i]];
			residue.decodeResidue(workBuffer, blocksize >> 1, noResidue);
		}

		if (!noResidue) {
			floor.decodeVector(workBuffer, blocksize >> 1);
		}
		// A silent block is also left out of the next overlap-add through previousNoResidue.
		if (noResidue) {
			for (int i = blocksize >> 1; i < blocksize; i++) {
				workBuffer[i] = 0.0F;
			}
		} else {
			// inverse MDCT followed by windowing
			int n_2 = blocksize >> 1;
			int n_4 = blocksize >> 2;
			int n_8 = blocksize >> 3;
			float buffer[] = workBuffer;
			// Halves the coefficients and fills the upper half with their negated mirror, so the
			// transform stages get a full-length antisymmetric input.
			for (int i = 0; i < n_2; i++) {
				buffer[i] *= 0.5F;
			}
			for (int i = n_2; i < blocksize; i++) {
				buffer[i] = -buffer[blocksize - i - 1];
			}
			float twiddle0[] = longBlock ? longTwiddles0 : shortTwiddles0;
			float twiddle1[] = longBlock ? longTwiddles1 : shortTwiddles1;
			float twiddle2[] = longBlock ? longTwiddles2 : shortTwiddles2;
			int bitReverse[] = longBlock ? longBitReverse : shortBitReverse;
			for (int i = 0; i < n_4; i++) {
				float a = buffer[i * 4] - buffer[blocksize - i * 4 - 1];
				float b = buffer[i * 4 + 2] - buffer[blocksize - i * 4 - 3];
				float w0 = twiddle0[2 * i];
				float w1 = twiddle0[2 * i + 1];
				buffer[blocksize - i * 4 - 1] = a * w0 - b * w1;
				buffer[blocksize - i * 4 - 3] = a * w1 + b * w0;
			}

			for (int i = 0; i < n_8; i++) {
				float hiA = buffer[n_2 + 3 + i * 4];
				float hiB = buffer[n_2 + 1 + i * 4];
				float loA = buffer[i * 4 + 3];
				float loB = buffer[i * 4 + 1];
				buffer[n_2 + 3 + i * 4] = hiA + loA;
				buffer[n_2 + 1 + i * 4] = hiB + loB;
				float wA = twiddle0[(n_2 - 4) - i * 4];
				float wB = twiddle0[(n_2 - 3) - i * 4];
				buffer[i * 4 + 3] = (hiA - loA) * wA - (hiB - loB) * wB;
				buffer[i * 4 + 1] = (hiB - loB) * wA + (hiA - loA) * wB;
			}

			int log2Size = BitUtils.bitLength(blocksize - 1, 18612);
			// Each step s runs 2^(s+1) groups of length blocksize>>(s+2) and strides twiddle0 by
			// 8<<s; for example, at blocksize 2048, step 0 runs 2 groups of 512 with stride 8.
			for (int step = 0; step < log2Size - 3; step++) {
				int l = blocksize >> step + 2;
				int ld = 8 << step;
				for (int group = 0; group < 2 << step; group++) {
					int off = blocksize - 2 * l * group;
					int o2 = (blocksize - l * (2 * group + 1)) - 1;
					for (int d = 0; d < (blocksize >> step + 4); d++) {
						int m = 4 * d;
						float upperA = buffer[off - 1 - m];
						float upperB = buffer[off - 3 - m];
						float lowerA = buffer[o2 - m];
						float lowerB = buffer[o2 - 2 - m];
						buffer[off - 1 - m] = upperA + lowerA;
						buffer[off - 3 - m] = upperB + lowerB;
						float wA = twiddle0[d * ld];
						float wB = twiddle0[d * ld + 1];
						buffer[o2 - m] = (upperA - lowerA) * wA - (upperB - lowerB) * wB;
						buffer[o2 - 2 - m] = (upperB - lowerB) * wA + (upperA - lowerA) * wB;
					}

				}

			}

			// Swapping only when m is below its partner moves each pair once; just the odd slots
			// of each 8-entry group are exchanged.
			for (int m = 1; m < n_8 - 1; m++) {
				int p_ = bitReverse[m];
				if (m < p_) {
					int src = 8 * m;
					int dst = 8 * p_;
					float swap = buffer[src + 1];
					buffer[src + 1] = buffer[dst + 1];
					buffer[dst + 1] = swap;
					swap = buffer[src + 3];
					buffer[src + 3] = buffer[dst + 3];
					buffer[dst + 3] = swap;
					swap = buffer[src + 5];
					buffer[src + 5] = buffer[dst + 5];
					buffer[dst + 5] = swap;
					swap = buffer[src + 7];
					buffer[src + 7] = buffer[dst + 7];
					buffer[dst + 7] = swap;
				}
			}

			// Packs the odd entries into the lower half; the next loop spreads them into the upper
			// half in reversed order.
			for (int k = 0; k < n_2; k++) {
				buffer[k] = buffer[k * 2 + 1];
			}

			for (int k = 0; k < n_8; k++) {
				buffer[blocksize - 1 - 2 * k] = buffer[4 * k];
				buffer[blocksize - 2 - 2 * k] = buffer[4 * k + 1];
				buffer[blocksize - n_4 - 1 - 2 * k] = buffer[4 * k + 2];
				buffer[blocksize - n_4 - 2 - 2 * k] = buffer[4 * k + 3];
			}

			for (int k = 0; k < n_8; k++) {
				float wA = twiddle2[2 * k];
				float wB = twiddle2[2 * k + 1];
				float xA = buffer[n_2 + 2 * k];
				float xB = buffer[n_2 + 2 * k + 1];
				float yA = buffer[blocksize - 2 - 2 * k];
				float yB = buffer[blocksize - 1 - 2 * k];
				float t = wB * (xA - yA) + wA * (xB + yB);
				buffer[n_2 + 2 * k] = (xA + yA + t) * 0.5F;
				buffer[blocksize - 2 - 2 * k] = (xA + yA - t) * 0.5F;
				t = wB * (xB + yB) - wA * (xA - yA);
				buffer[n_2 + 2 * k + 1] = (xB - yB + t) * 0.5F;
				buffer[blocksize - 1 - 2 * k] = (-xB + yB + t) * 0.5F;
			}

			// The last rotation by twiddle1 leaves n/2 samples in the lower half, and the next
			// four loops unfold them into the full block with mirrored signs.
			for (int k = 0; k < n_4; k++) {
				buffer[k] = buffer[2 * k + n_2] * twiddle1[2 * k] + buffer[2 * k + 1 + n_2] * twiddle1[2 * k + 1];
				buffer[n_2 - 1 - k] = buffer[2 * k + n_2] * twiddle1[2 * k + 1] - buffer[2 * k + 1 + n_2] * twiddle1[2 * k];
			}

			for (int k = 0; k < n_4; k++) {
				buffer[blocksize - n_4 + k] = -buffer[k];
			}

			for (int k = 0; k < n_4; k++) {
				buffer[k] = buffer[n_4 + k];
			}

			for (int k = 0; k < n_4; k++) {
				buffer[n_4 + k] = -buffer[n_4 - k - 1];
			}

			for (int k = 0; k < n_4; k++) {
				buffer[n_2 + k] = buffer[blocksize - k - 1];
			}

			// Applies the window sin(π/2·sin²x) over the rising edge, and the falling edge loop
			// uses the same shape shifted by π/2. Samples before n0 stay unscaled because
			// overlap-add starts at n0.
			for (int k = n0; k < n1; k++) {
				float x_ = (float) Math.sin(((double) (k - n0) + 0.5D) / (double) p * 0.5D * 3.1415926535897931D);
				buffer[k] *= (float) Math.sin(1.5707963267948966D * (double) x_ * (double) x_);
			}

			for (int k = n2; k < n3; k++) {
				float x_ = (float) Math.sin(((double) (k - n2) + 0.5D) / (double) n4 * 0.5D * 3.1415926535897931D + 1.5707963267948966D);
				buffer[k] *= (float) Math.sin(1.5707963267948966D * (double) x_ * (double) x_);
			}

		}
		// overlap-add with the second half of the previous block
		if (previousBlockSize > 0) {
			// Output length is a quarter of the two block sizes summed: a short 256 followed by a
			// long 2048 gives 576. The previous tail fills from index 0, and the current first
			// half, from n0, is aligned to the end.
			float[] buffer = new float[(previousBlockSize + blocksize) >> 2];
			if (!previousNoResidue) {
				for (int i = 0; i < pendingOffset; i++) {
					int r = (previousBlockSize >> 1) + i;
					buffer[i] += previousOutput[r];
				}

			}
			if (!noResidue) {
				for (int i = n0; i < blocksize >> 1; i++) {
					buffer[buffer.length - (blocksize >> 1) + i] += workBuffer[i];
				}

			}
			result = buffer;
		}
		// The finished block becomes previousOutput and the old one is reused as workBuffer, so
		// both stay longBlockSize long with no new work array per packet.
		float tmp[] = previousOutput;
		previousOutput = workBuffer;
		workBuffer = tmp;
		previousBlockSize = blocksize;
		// Number of samples after the midpoint, up to the end of the falling edge, that the next
		// packet adds in: 576 for a long 2048 before a short block, 1024 before a long one.
		pendingOffset = n3 - (blocksize >> 1);
		previousNoResidue = noResidue;
		return result;
	}

	private Bitstream(byte input[]) {
		parseHeader(input);
	}

	/**
	 * Decode progress kept between readPcm calls; outputBuffer is null whenever no decode is under
	 * way.
	 */
	private byte outputBuffer[];
	private int writePos;
	private int packetIndex;
	private float previousOutput[];
	private int previousBlockSize;
	private int pendingOffset;
	private boolean previousNoResidue;
	private int sampleRate;
	private int sampleCount;
	private int loopStart;
	private int loopEnd;
	private boolean pingPong;
	private byte packets[][];
	/**
	 * Shared setup state: initTables fills it and clearTables empties it.
	 */
	private static boolean initialized = false;
	private static int shortBlockSize;
	private static int longBlockSize;
	private static boolean blockFlags[];
	private static int mappings[];
	private static float workBuffer[];
	private static int shortBitReverse[];
	private static int longBitReverse[];
	private static float shortTwiddles0[];
	private static float shortTwiddles1[];
	private static float shortTwiddles2[];
	private static float longTwiddles0[];
	private static float longTwiddles1[];
	private static float longTwiddles2[];
	static Codebook codebooks[];
	private static FloorMapping floorMappings[];
	private static Codebook2 floors[];
	private static VorbisResidue residues[];
	/**
	 * Shared cursor used by readBits and readBit.
	 */
	private static byte rawData[];
	private static int readPos;
	private static int bitOffset;
}
