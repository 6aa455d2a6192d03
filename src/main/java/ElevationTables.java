// The ground height of each level of the scene.
final class ElevationTables {
   static ElevationLayer[] layers;
}
