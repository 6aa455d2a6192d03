// Base of the vertex layouts (dxVertexLayout).
abstract class VertexLayoutBase {
}
