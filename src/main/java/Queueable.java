/**
 * Marker interface with no methods; implementing it only tags a type.
 */
interface Queueable {
}
