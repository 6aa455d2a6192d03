final class Registry2 {
   // The last 100 records, the newest first.
   static Record[] records = new Record[100];
}
