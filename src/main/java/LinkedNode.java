// A link of a tile's list of things standing on it.
final class LinkedNode {
   TileInfo entity;
   LinkedNode next;
}
