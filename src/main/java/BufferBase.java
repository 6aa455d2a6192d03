// Base of the byte stores (ByteBufferStore).
abstract class BufferBase {
}
