/**
 * Static helpers that fill, zero or copy a range of an int, float, long, short, byte or Object
 * array. Each runs a main loop that handles eight elements per pass (four for longs), then a tail
 * loop for the rest. The copy methods take the source array and offset, then the destination array
 * and offset, then a count. When source and destination are the same array and the destination
 * starts strictly inside the source range, they copy from the last element down, so no source
 * element is overwritten before it is read. Nothing is bounds-checked up front, so a bad range
 * throws ArrayIndexOutOfBoundsException after part of it has been written.
 */
final class ArrayUtil {
	static final void fillInts(int[] data, int off, int n, int value) {
		// Setting end to off + n - 7 lets the unrolled loop run only while at least eight slots
		// remain; for example, off 0 and n 20 give end 13, so the loop writes slots 0 through 15
		// and stops at off 16.
		int end = off + n - 7;

		while (off < end) {
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
			data[off++] = value;
		}

		// Putting end back at off + n lets the tail loop finish what the unrolled loop left, here
		// slots 16 through 19; an n of zero or less writes nothing at all.
		end += 7;
		while (off < end)
			data[off++] = value;
	}

	static final void copyFloats(float[] src, int off, float[] dst, int off2, int n) {
		if (src == dst) {
			// Copying a range onto itself changes nothing, so the method returns at once.
			if (off == off2) {
				return;
			}
			// Only a destination that starts after the source start but before its end needs a
			// backward copy; if the destination starts earlier, or the arrays differ, the forward
			// copy below never overwrites an element it has yet to read.
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				// After n--, srcPos and dstPos point at the last element of each range and limit
				// starts at off; for example, off 0, off2 3 and n 10 give srcPos 9, dstPos 12 and
				// limit 7, so one unrolled pass copies 9..2 onto 12..5.
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 7;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				// With limit back at off, the tail copies whatever is left, here elements 1 and 0
				// onto 4 and 3.
				limit -= 7;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		// This uses the same end-minus-seven bound as fillInts, for a forward copy that also
		// serves two distinct arrays.
		int end = n + off;
		end -= 7;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 7;
		while (off < end)
			dst[off2++] = src[off++];
	}

	/**
	 * Only references are copied, so both ranges end up pointing at the same objects.
	 */
	static final void copyObjects(Object[] src, int off, Object[] dst, int off2, int n) {
		if (src == dst) {
			if (off == off2) {
				return;
			}
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 7;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				limit -= 7;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		int end = n + off;
		end -= 7;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 7;
		while (off < end)
			dst[off2++] = src[off++];
	}

	/**
	 * This has the same shape as the other copies but is unrolled by four, so the bounds shift by
	 * 3 instead of 7.
	 */
	static final void copyLongs(long[] src, int off, long[] dst, int off2, int n) {
		if (src == dst) {
			if (off == off2) {
				return;
			}
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 3;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				limit -= 3;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		int end = n + off;
		end -= 3;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 3;
		while (off < end)
			dst[off2++] = src[off++];
	}

	/**
	 * Behaves like fillInts with a value of 0.
	 */
	static final void clearInts(int[] data, int off, int n) {
		int end = off + n - 7;

		while (off < end) {
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
			data[off++] = 0;
		}

		end += 7;
		while (off < end)
			data[off++] = 0;
	}

	static final void copyShorts(short[] src, int off, short[] dst, int off2, int n) {
		if (src == dst) {
			if (off == off2) {
				return;
			}
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 7;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				limit -= 7;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		int end = n + off;
		end -= 7;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 7;
		while (off < end)
			dst[off2++] = src[off++];
	}

	static final void copyBytes(byte[] src, int off, byte[] dst, int off2, int n) {
		if (src == dst) {
			if (off == off2) {
				return;
			}
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 7;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				limit -= 7;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		int end = n + off;
		end -= 7;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 7;
		while (off < end)
			dst[off2++] = src[off++];
	}

	static final void copyInts(int[] src, int off, int[] dst, int off2, int n) {
		if (src == dst) {
			if (off == off2) {
				return;
			}
			if (off2 > off && off2 < off + n) {
				// overlapping ranges are copied from the end
				n--;
				int srcPos = off + n;
				int dstPos = off2 + n;
				int limit = srcPos - n;
				limit += 7;

				while (srcPos >= limit) {
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
					dst[dstPos--] = src[srcPos--];
				}

				limit -= 7;
				while (srcPos >= limit)
					dst[dstPos--] = src[srcPos--];
				return;
			}
		}

		int end = n + off;
		end -= 7;
		while (off < end) {
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
			dst[off2++] = src[off++];
		}

		end += 7;
		while (off < end)
			dst[off2++] = src[off++];

	}

}
