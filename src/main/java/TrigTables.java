// Sine and cosine of 16384 steps a turn, scaled by 16384.
final class TrigTables {
   static final int[] sine = new int[16384];
   static final int[] cosine = new int[16384];

   static {
      for(int i = 0; i < 16384; ++i) {
         // Step i is i/16384 of a turn, so sine[4096] = 16384 at a quarter turn. The cast
         // truncates toward zero.
         sine[i] = (int)(16384.0D * Math.sin(i * Math.PI / 8192.0D));
         cosine[i] = (int)(16384.0D * Math.cos(i * Math.PI / 8192.0D));
      }
   }
}
