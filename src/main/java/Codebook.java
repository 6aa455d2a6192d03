/**
 * Parses a codebook from the shared Bitstream in its constructor: a skipped 24-bit field, the
 * dimension and entry counts, then each entry's code length. Lengths come either in ordered runs
 * or as one 5-bit value per entry, and sparse mode gives unused entries length 0. Those lengths
 * become prefix codes assigned in entry order and a flat decode tree. When the 4-bit lookup field
 * is 1 or 2, each entry also gets a vector built from quantized multiplicands scaled by a delta
 * and offset by a minimum. readEntry then decodes one entry index by following Bitstream bits
 * through the tree, and nextVector returns that entry's vector.
 */
final class Codebook {

	int dimensions;

	private int entryCount;
	private int[] decodeTree;
	private int[] codeLengths;
	private int[] multiplicands;
	private float[][] valueVectors;

	final float[] nextVector() {
		return valueVectors[readEntry()];
	}

	/**
	 * K starts one above the floating-point k-th root of n and steps down while IntMath.power with
	 * k and K exceeds n, which absorbs rounding error in Math.pow.
	 */
	private static final int integerRoot(int n, int k) {
		int K = (int) Math.pow(n, 1. / k) + 1;

		while (IntMath.power((byte) -9, k, K) > n) {
			K--;
		}

		return K;
	}

	// Assigns a code to every entry from its length, then builds the decode tree from those codes.
	private final void buildDecodeTree() {
		int[] codeList = new int[entryCount];
		int[] baseOffsets = new int[33];

		// baseOffsets[d] holds the next free code of length d, left-aligned in 32 bits; for
		// example, lengths 1, 2, 2 receive codes 0, 10 and 11 in turn.
		for (int i = 0; i < entryCount; i++) {
			int depth = codeLengths[i];

			if (depth != 0) {
				int position = 1 << (32 - depth);
				int offset = baseOffsets[depth];
				codeList[i] = offset;

				int updated;
				if ((offset & position) == 0) {
					updated = offset | position;

					// Shorter lengths whose next code was this same offset move past it, so no
					// later shorter code becomes a prefix of the code just given out.
					for (int j = depth - 1; j >= 1; j--) {
						int replaced = baseOffsets[j];

						if (replaced != offset) {
							break;
						} else if (((1 << (32 - j)) & replaced) == 0) {
							baseOffsets[j] = replaced | (1 << (32 - j));
						} else {
							baseOffsets[j] = baseOffsets[j - 1];
							break;
						}
					}
				} else {
					updated = baseOffsets[depth - 1];
				}

				baseOffsets[depth] = updated;

				// Longer lengths that were waiting on the same offset follow it to the new value.
				for (int k = depth + 1; k <= 32; k++) {
					if (baseOffsets[k] == offset) {
						baseOffsets[k] = updated;
					}
				}
			}
		}

		// Each slot holds 0 while unused, a link to its 1-bit child, or ~entry for a leaf, and a 0
		// bit always moves to the next slot; codes 0, 10 and 11 give the slots 2, ~0, 4, ~1, ~2.
		decodeTree = new int[8];
		int size = 0;

		for (int i = 0; i < entryCount; i++) {
			int len = codeLengths[i];

			if (len != 0) {
				int code = codeList[i];
				int index = 0;
				int readmask = 1 << 31;

				for (int j = 0; j < len; j++) {
					if ((code & readmask) != 0) {
						// A new 1-branch is placed at size, one past the highest slot written so
						// far.
						if (decodeTree[index] == 0) {
							decodeTree[index] = size;
						}

						index = decodeTree[index];
					} else {
						index++;
					}

					// index can only reach one past the end of the array, so doubling once is
					// enough.
					if (index >= decodeTree.length) {
						int[] newtree = new int[decodeTree.length * 2];

						for (int k = 0; k < decodeTree.length; k++) {
							newtree[k] = decodeTree[k];
						}

						decodeTree = newtree;
					}

					readmask >>>= 1;
				}

				decodeTree[index] = ~i;

				if (index >= size) {
					size = index + 1;
				}
			}
		}

	}

	// Walks the decode tree one bit at a time until a leaf (stored as ~entry) is reached.
	final int readEntry() {
		// For code 11 in the tree above, slot 0 links to 2, slot 2 links to 4, and slot 4 holds
		// ~2, so the result is entry 2.
		int i = 0;

		while (decodeTree[i] >= 0) {
			if (Bitstream.readBit() != 0) {
				i = decodeTree[i];
			} else {
				i++;
			}
		}

		return ~decodeTree[i];
	}

	Codebook() {
		// The first 24 bits are read and thrown away.
		Bitstream.readBits(24);
		dimensions = Bitstream.readBits(16);
		entryCount = Bitstream.readBits(24);
		codeLengths = new int[entryCount];
		boolean ordered = Bitstream.readBit() != 0;
		int count;
		int depth;
		if (ordered) {
			depth = 0;
			// In ordered mode, lengths come in runs: the size of each run is read, every entry in
			// the run gets the current length, and the length then rises by one.
			count = Bitstream.readBits(5) + 1;

			while (depth < entryCount) {
				if (count > 32) {
					throw new IllegalStateException();
				}

				int number = Bitstream.readBits(BitUtils.bitLength(entryCount - depth, 18612));

				if (number > entryCount - depth) {
					throw new IllegalStateException();
				}

				for (int k = 0; k < number; k++) {
					codeLengths[depth++] = count;
				}

				count++;
			}
		} else {
			// In sparse mode a leading 0 bit marks an unused entry, which is stored with length 0
			// and left out of the tree.
			boolean sparse = Bitstream.readBit() != 0;
			count = 0;

			while (count < entryCount) {
				boolean present = true;

				if (sparse && Bitstream.readBit() == 0) {
					present = false;
				}

				if (!present) {
					codeLengths[count] = 0;
				} else {
					codeLengths[count] = Bitstream.readBits(5) + 1;
				}

				count++;
			}
		}

		buildDecodeTree();
		// count is reused here as the lookup type: 0 builds no vectors, 1 and 2 build them, and
		// anything higher throws.
		count = Bitstream.readBits(4);

		if (count > 2) {
			throw new IllegalStateException();
		}

		// Doing the multiplication in long keeps entryCount * dimensions from wrapping before it
		// sizes the multiplicand array and serves as an index below.
		if (count > 0 && (long) entryCount * dimensions > Integer.MAX_VALUE) {
			throw new IllegalStateException();
		}

		if (count > 0) {
			float minValue = Bitstream.unpackFloat(Bitstream.readBits(32));
			float deltaValue = Bitstream.unpackFloat(Bitstream.readBits(32));
			int valueBits = Bitstream.readBits(4) + 1;
			boolean sequence = Bitstream.readBit() != 0;
			int multiplicand_count;

			if (count == 1) {
				// Type 1 reads only integerRoot(entryCount, dimensions) values and shares them
				// across all entries.
				multiplicand_count = integerRoot(entryCount, dimensions);
			} else {
				multiplicand_count = entryCount * dimensions;
			}

			multiplicands = new int[multiplicand_count];

			for (int k = 0; k < multiplicand_count; k++) {
				multiplicands[k] = Bitstream.readBits(valueBits);
			}

			valueVectors = new float[entryCount][dimensions];

			if (count == 1) {
				for (int entry = 0; entry < entryCount; entry++) {
					float last = 0.0F;
					int prod = 1;

					for (int j = 0; j < dimensions; j++) {
						// Component j uses digit j of entry written in base multiplicand_count;
						// for example, with 3 values, entry 5 uses index 2 and then index 1.
						int index = entry / prod % multiplicand_count;
						float value = multiplicands[index] * deltaValue + minValue + last;
						valueVectors[entry][j] = value;

						// With the sequence flag set, each component adds the previously decoded
						// value, so the vector accumulates.
						if (sequence) {
							last = value;
						}

						prod *= multiplicand_count;
					}
				}
			} else {
				for (int entry = 0; entry < entryCount; entry++) {
					float last = 0.0F;
					// Type 2 stores its own run of dimensions values for each entry, one after
					// another.
					int index = entry * dimensions;

					for (int j = 0; j < dimensions; j++) {
						float value = multiplicands[index] * deltaValue + minValue + last;
						valueVectors[entry][j] = value;

						if (sequence) {
							last = value;
						}

						index++;
					}
				}
			}
		}

	}

}
