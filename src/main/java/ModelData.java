/**
 * Data node holding model parameters along with face and normal arrays.
 */
final class ModelData extends DataNode {

	byte id, pitch, kind, level;
	int count;
	short[] faces;
	byte[] normals;

	ModelData(int id, int pitch, int count, int kind, int level,
			short[] faces, byte[] normals) {
		// Casting narrows to byte, so arguments outside -128..127 wrap; for example, 200 is stored
		// as -56.
		this.id = (byte) id;
		this.pitch = (byte) pitch;
		this.count = count;
		this.kind = (byte) kind;
		this.level = (byte) level;
		this.faces = faces;
		this.normals = normals;
	}
}
