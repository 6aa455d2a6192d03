// The base of the commands decoded from a stream; its own part of the command is empty.
abstract class GroundObject {
   /**
    * This reads nothing, so a subclass starts reading where the reader stands.
    */
   GroundObject(BitReader reader) {
   }
}
