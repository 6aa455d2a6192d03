/**
 * Declares operations queried by integer key, plus opening, ID issuing and renderer registration.
 */
interface DataChannel {

   int indexOf(int key);

   void open(byte flag);

   boolean isReady(int key);

   int getSize(int key);

   void register(byte flag, BaseRenderer3 renderer);

   int nextId(boolean flag);

   void unregister(byte flag, BaseRenderer3 renderer);
}
