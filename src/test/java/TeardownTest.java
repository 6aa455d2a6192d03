/*
 * Runs eight static teardown methods in turn. Before some of them it fills statics, so each null
 * check shows that the teardown cleared them. The finally block restores NodePool.nodes and
 * NodeProcessor.alphabet even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Each teardown, called with a guard that ends it, frees its statics; the statics other tests use are put back.
class TeardownTest {
   @Test
   void teardownsFreeTheirStatics() {
      // Saved before the teardowns null them, so finally can restore them.
      SegmentNode[] pool = NodePool.nodes;
      char[] alphabet = NodeProcessor.alphabet;
      try {
         // One Archive goes into both fields, so clearing LookupTables must not depend on
         // PacketQueue, and PacketQueue.reset later nulls its own copy.
         PacketQueue.archive = LookupTables.archive = new Archive(new java.io.File("."));
         LookupTables.clear(true);
         assertNull(LookupTables.cache);
         assertNull(LookupTables.archive);
         assertNull(LookupTables.lookupTable);

         EntryLookup.reset((byte)58);
         assertNull(EntryLookup.cache);

         NodePool.clearPool(-127);
         assertNull(NodePool.nodes);

         // Filled with a non-null array first, so the null check below shows that resetBuffers
         // cleared it.
         NamedEntry.buffers = new byte[1][];
         NamedEntry.resetBuffers((byte)-18);
         assertNull(NamedEntry.buffers);

         NodeProcessor.tables = new int[1][];
         NodeProcessor.reset((byte)0);
         assertNull(NodeProcessor.alphabet);
         assertNull(NodeProcessor.tables);

         PacketQueue.names = new String[1];
         PacketQueue.reset(39);
         assertNull(PacketQueue.names);
         assertNull(PacketQueue.cache);
         assertNull(PacketQueue.archive);

         ErrorOutputStream.clearSink(1);
         assertNull(ErrorOutputStream.sink);

         ConfigBase.cachedText = "x";
         ConfigBase.clearCachedText(true);
         assertNull(ConfigBase.cachedText);
      } finally {
         NodePool.nodes = pool;
         NodeProcessor.alphabet = alphabet;
      }
   }
}
