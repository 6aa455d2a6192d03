/**
 * Plain holder for a model: vertex coordinate arrays and per-face index, type, colour, alpha and
 * priority arrays.
 */
final class ModelData2 {

	public ModelData2() {
	}

	short faceCount;
	short vertexCount;
	short vertexX[];
	short vertexY[];
	short vertexZ[];
	short faceIndicesA[];
	short faceIndicesB[];
	short faceTypes[];
	int faceColors[];
	byte faceAlpha[];
	int facePriorities[];
}
