import java.util.HashMap;

final class SettingStore {
   private static final HashMap<Integer, Setting> settings = new HashMap<>();

   // The setting numbered id, made on first use.
   static Setting get(int id, int guard, boolean guard2) {
      // Never returns null. The same Setting comes back for an id, so changes to it last.
      return settings.computeIfAbsent(id, k -> new Setting());
   }
}
