// Things to place on the map: packed[i] = level << 28 | x << 14 | y in world tiles, ids[i] what stands there.
final class SpawnList {
   int count;
   /**
    * x and y get 14 bits each, 0 to 16383. The level sits above bit 28.
    */
   int[] packed;
   int[] ids;
}
