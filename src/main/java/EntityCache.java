/**
 * Holds one shared static BitReader, which stays null until assigned.
 */
final class EntityCache {
   static BitReader buffer;
}
