// Scenes given back by reset, a ring from ScenePoolHead to ScenePoolTail that obtain takes from.
final class ScenePool {
   /**
    * Sized from PoolSize.bits at class load. Later changes to bits do not resize it.
    */
   static Scene[] entries = new Scene[1 << PoolSize.bits];
}
