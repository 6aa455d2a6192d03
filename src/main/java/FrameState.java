/**
 * Holds a rectangle per instance plus a shared static pause flag and counters.
 */
final class FrameState {

	int x, y, width, height;
	static boolean paused;
	static int tick = 0;
	static int frameCount = 0;

	public FrameState() {
	}
}
