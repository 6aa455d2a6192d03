/*
 * Holds bytes in a direct ByteBuffer and hands back fresh array copies of part or all of them.
 */
import java.nio.ByteBuffer;

final class ByteBufferStore extends BufferBase {

	private ByteBuffer buffer;

	final byte[] readBytes(int base, int length, int absolutePos) {
		byte[] copy = new byte[length];
		if (base != 30824) {
			readAll((byte) -127);
		}
		buffer.position(absolutePos);
		buffer.get(copy, 0, length);
		return copy;
	}

	final void writeBytes(byte[] data, byte discard) {
		if (discard <= 38) {
			return;
		}

		// Each accepted call replaces the buffer with a new one sized exactly to data; a discard
		// of 38 or less leaves the buffer unchanged.
		buffer = ByteBuffer.allocateDirect(data.length);
		buffer.position(0);
		buffer.put(data);

	}

	final byte[] readAll(byte discard) {
		byte[] copy = new byte[this.buffer.capacity()];
		this.buffer.position(0);
		this.buffer.get(copy);
		if (discard != 12) {
			writeBytes(null, (byte) 101);
		}
		return copy;
	}
}
