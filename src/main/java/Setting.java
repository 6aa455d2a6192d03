// A numbered setting (SettingStore): its kind and two values.
final class Setting {
   int kind;
   int first;
   int second;

   final void clear(int guard) {
      this.kind = 0;
      this.first = 0;
      this.second = 0;
   }
}
