/**
 * Holds one shared NativeRenderer2, null until it is assigned.
 */
final class Rendering {
   static NativeRenderer2 spriteConverter;
}
