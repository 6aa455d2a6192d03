// An NPC's entry in NpcTable, keyed by its index.
final class CacheEntry3 extends ListNode {
   Npc npc;

   CacheEntry3(Npc npc) {
      this.npc = npc;
   }
}
