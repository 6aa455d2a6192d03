// What a native layer is made from.
interface LayerSource {
}
