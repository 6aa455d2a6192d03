/**
 * A line segment from (startX, startY) to (endX, endY) with a radius and an enabled flag. hitTest
 * tells whether a point lies strictly within radius of it.
 */
final class Segment extends SegmentBase {

	public Segment() {
		enabled = false;
	}

	int endX;
	int endY;
	int startY;
	/**
	 * dot is the point's projection on the segment. At or below 0 it tests distance to the start,
	 * above lenSq distance to the end, and otherwise t is the position in 1/1024 steps. Example:
	 * segment 0,0 to 10,0, radius 3, point 5,2 gives dot 50, t 512, nearest 5,0, distance squared
	 * 4 < 9, a hit. A zero-length segment takes the first branch, so lenSq 0 is never divided by.
	 */
	final boolean hitTest(int x, int y) {
		if (!enabled) return false;
		int dx = endX - startX;
		int dy = endY - startY;
		int lenSq = dx * dx + dy * dy;
		int dot = x * dx + y * dy - (startX * dx + startY * dy);
		if (dot <= 0) {
			int dx1 = startX - x;
			int dy1 = startY - y;
			if (dx1 * dx1 + dy1 * dy1 < radius * radius) return true;
			return false;
		}
		if (dot > lenSq) {
			int dx2 = endX - x;
			int dy2 = endY - y;
			if (dx2 * dx2 + dy2 * dy2 < radius * radius)
				return true;
			return false;
		}
		int t = (dot << 10) / lenSq;
		int dx3 = startX + (dx * t >> 10) - x;
		int dy3 = startY + (dy * t >> 10) - y;
		if (dx3 * dx3 + dy3 * dy3 < radius * radius)
			return true;
		return false;
	}

	int radius;
	boolean enabled;
	int startX;
}
