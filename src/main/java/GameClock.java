final class GameClock {
   static int cycle;
}
