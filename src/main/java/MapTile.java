// An overlay definition: a texture (-1 = none) and its colours in 16-bit HSL (-1 = none).
final class MapTile {
   int materialId = -1;
   int floorColor = -1;
   int overlayColor = -1;
}
