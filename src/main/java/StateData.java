/**
 * Mutable record of size, depth, ids, kind, rotation and origin; flags starts at zero.
 */
final class StateData {
   int width;
   int flags = 0;
   int height;
   int depth;
   short frameId;
   short levelCode;
   byte kind;
   short rotation;
   short originX;
   short originY;
   int id;
   
   public StateData() {
   }
   
}
