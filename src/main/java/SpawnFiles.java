// The NPC spawn table of each loaded region: 4-byte records (SceneUtil.processQueue).
final class SpawnFiles {
   static byte[][] data;
}
