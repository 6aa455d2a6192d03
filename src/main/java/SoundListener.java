/**
 * Adds nothing to Source2's two callbacks.
 */
interface SoundListener extends Source2 {
}
