/**
 * An empty final class, with no fields or methods of its own.
 */
final class EventNode {
}
