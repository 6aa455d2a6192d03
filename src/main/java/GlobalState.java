/**
 * Mutable static state: a counter, an on-by-default flag, mode, level and a last-time value.
 */
final class GlobalState {

	static int counter = 0;
	static boolean enabled = true;
	static int mode;
	static int level;
	static long lastTime = 0L;
}
