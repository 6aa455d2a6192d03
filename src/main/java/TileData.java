/**
 * Plain container for per-tile arrays, an origin and a plane.
 */
final class TileData {

	short[] ids, heightsHigh, heights;
	short[] flags, kinds, nudges, shadows;
	int[] indices;
	short originX, originY;
	byte plane;
	short[] levels, extras;
	int[] offsets;

	public TileData() {
	}
}
