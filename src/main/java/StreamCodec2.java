// Resamples signed 8-bit PCM from one rate to another by linear interpolation.
final class StreamCodec2 {
   private final int inRate;
   private final int outRate;

   StreamCodec2(int inRate, int outRate) {
      this.inRate = inRate;
      this.outRate = outRate;
   }

   final byte[] convertSamples(int guard, byte[] samples) {
      // Output holds samples.length * outRate / inRate values, truncated: 100 samples at 11025 to
      // 22050 give 200.
      byte[] out = new byte[this.convertPosition(samples.length, 6)];
      for(int i = 0; i < out.length; ++i) {
         // Input position in 1/256 steps; with inRate 1 and outRate 2, i = 3 gives 384, which is
         // index 1 with fraction 128, halfway.
         long position = ((long)i * this.inRate << 8) / this.outRate;
         int index = (int)(position >> 8);
         int sample = samples[index];
         // The last input sample has no successor, so it is held flat.
         int next = index + 1 < samples.length ? samples[index + 1] : sample;
         out[i] = (byte)(sample + ((next - sample) * (int)(position & 255) >> 8));
      }

      return out;
   }

   final int convertRate(int rate, byte guard) {
      return this.convertPosition(rate, 6);
   }

   final int convertPosition(int position, int guard) {
      // The long product keeps position * outRate from overflowing int.
      return (int)((long)position * this.outRate / this.inRate);
   }
}
