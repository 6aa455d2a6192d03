/**
 * Empty base class that declares no fields or methods.
 */
class SegmentBase {
}
