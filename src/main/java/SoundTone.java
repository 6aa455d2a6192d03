import java.util.Random;

// One tone of a sound effect at 22050 Hz. Record: the pitch envelope (Listener.readHeader: form = wave form,
// start and end = frequency in 1/65536 Hz), the volume envelope's points (Listener.readPoints), u16 duration and u16
// start offset in ms, then the filter (FilterBank.readFilterParams, with its sweep envelope).
final class SoundTone {
   // Phase units in one cycle: a frequency in 1/65536 Hz added once a sample.
   private static final int CYCLE = 22050 * 65536;
   private Listener pitch = new Listener();
   private Listener volume = new Listener();
   private FilterBank filter = new FilterBank();
   private Listener sweep = new Listener();
   int duration;
   int offset;

   final void decode(BitReader reader) {
      this.pitch.readHeader(reader);
      this.volume.readPoints(reader);
      this.duration = reader.readUnsignedShort(-14795);
      this.offset = reader.readUnsignedShort(-14795);
      this.filter.readFilterParams(reader, this.sweep);
   }

   final int[] synthesize(int sampleCount, int durationMs) {
      int[] input = new int[sampleCount];
      int[] output = new int[sampleCount];
      // Seeded with 0, so noise tones render the same samples every time.
      Random noise = new Random(0L);
      this.pitch.reset();
      this.volume.reset();
      this.sweep.reset();
      int phase = 0;
      for(int n = 0; n < sampleCount; ++n) {
         int wave;
         if(this.pitch.waveform == 1) {
            wave = phase < CYCLE / 2 ? 32767 : -32767;
         } else if(this.pitch.waveform == 2) {
            wave = (int)(32767.0D * Math.sin(2 * Math.PI * phase / CYCLE));
         } else if(this.pitch.waveform == 3) {
            // Done in long, since phase * 65535 overflows int. It ramps from -32767 up to 32767.
            wave = (int)((long)phase * 65535L / CYCLE) - 32767;
         } else {
            wave = this.pitch.waveform == 4 ? noise.nextInt(65535) - 32767 : 0;
         }

         // A volume sample of 65536 is full scale, hence the shift by 16.
         input[n] = (int)((long)wave * this.volume.nextSample(sampleCount) >> 16);
         long level = this.pitch.nextSample(sampleCount);
         // The step slides from the start to the end frequency as the pitch level goes from 0 to
         // 65536. % CYCLE (1445068800, which fits an int) keeps the phase within one cycle.
         phase = (int)(((long)phase + this.pitch.startFrequency + ((long)this.pitch.endFrequency - this.pitch.startFrequency) * level / 65536L) % CYCLE);
         // Java's % keeps the sign, so a falling phase is wrapped back up here.
         if(phase < 0) {
            phase += CYCLE;
         }

         // IIR: the gain and the zeros (buffer[0]) work on the input, the poles (buffer[1]) on the output.
         float t = this.sweep.nextSample(sampleCount) / 65536.0F;
         int zeros = this.filter.computeFilter(0, t);
         int poles = this.filter.computeFilter(1, t);
         long sum = (long)FilterBank.gainFixed * input[n];
         // Taps reaching before the first sample are skipped, so the filter starts from silence.
         for(int k = 0; k < zeros && k < n; ++k) {
            sum += (long)FilterBank.buffer[0][k] * input[n - 1 - k];
         }

         for(int k = 0; k < poles && k < n; ++k) {
            sum -= (long)FilterBank.buffer[1][k] * output[n - 1 - k];
         }

         // Coefficients and gain are 16.16 fixed point.
         output[n] = (int)(sum >> 16);
      }

      return output;
   }
}
