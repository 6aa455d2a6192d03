// The map region (rx << 8 | ry) of each SpawnFiles entry.
final class RegionIds {
   static int[] ids;
}
