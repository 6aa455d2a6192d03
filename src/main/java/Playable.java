/**
 * Adds no members to Source2; it only gives that contract its own name.
 */
interface Playable extends Source2 {
}
