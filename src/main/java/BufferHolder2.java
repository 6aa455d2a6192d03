/*
 * Holds a native memory buffer taken from the owner's buffer heap and copies byte arrays into it,
 * allocating a new buffer only when the current one cannot hold the data.
 */
import jaclib.memory.Buffer;

class BufferHolder2 {

    Buffer buffer;

    private GameContext owner;

    final void uploadBytes(byte[] data, int size) {
        // A null buffer or one smaller than size forces a new allocation; otherwise the existing
        // buffer is reused, so a smaller upload keeps the larger buffer.
        if (this.buffer == null || this.buffer.getSize() < size)
            this.buffer = this.owner.bufferHeap.a(size, false);
        this.buffer.a(data, 0, 0, size);
    }

    BufferHolder2(GameContext owner, byte[] data, int size) {
        this.owner = owner;
        this.buffer = owner.bufferHeap.a(size, false);
        if (data != null)
            this.buffer.a(data, 0, 0, size);
    }

    BufferHolder2(GameContext owner, Buffer buf) {
        this.owner = owner;
        this.buffer = buf;
    }
}
