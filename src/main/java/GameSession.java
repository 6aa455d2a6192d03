// The screen area of a session: its position, how it places its widgets, and the time of the last frame.
final class GameSession {
   int x;
   int y;
   Anchor horizontalAnchor;
   Anchor verticalAnchor;
   int frameDelta;
}
