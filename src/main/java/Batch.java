// A span mask that glyphs and sprites are clipped to.
abstract class Batch {
}
