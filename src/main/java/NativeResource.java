// A peer that the native library makes.
abstract class NativeResource {
}
