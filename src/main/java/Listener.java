/**
 * Produces a piecewise-linear level curve one sample at a time. readHeader reads a waveform byte
 * and two frequencies, and readPoints then reads the breakpoints. Each breakpoint pairs a time, as
 * a fraction of 65536 of the total sample count, with a level. nextSample walks the breakpoints in
 * order in 15-bit fixed point, and reset rewinds the walk but keeps the points.
 */
final class Listener {
   private int pointCount = 2;
   int waveform;
   private int elapsed;
   private int slope;
   private int pointIndex;
   private int[] timePoints = new int[2];
   int startFrequency;
   private int[] levelPoints = new int[2];
   private int current;
   int endFrequency;
   private int duration;

   /**
    * The default is two points: a ramp from level 0 at the start to 65535 at the end.
    */
   public Listener() {
      this.timePoints[0] = 0;
      this.timePoints[1] = 65535;
      this.levelPoints[0] = 0;
      this.levelPoints[1] = 65535;
   }

   final void readHeader(BitReader reader) {
      this.waveform = reader.readUnsignedByte(255);
      this.startFrequency = reader.readInt(128);
      this.endFrequency = reader.readInt(128);
      this.readPoints(reader);
   }

   final void reset() {
      this.duration = 0;
      this.pointIndex = 0;
      this.slope = 0;
      this.current = 0;
      this.elapsed = 0;
   }

   final int nextSample(int totalSamples) {
      // At the end of a segment, current jumps to the level of the breakpoint just passed. The
      // index is clamped, so after the last point it stays there.
      if(this.elapsed >= this.duration) {
         this.current = this.levelPoints[this.pointIndex++] << 15;
         if(this.pointIndex >= this.pointCount) {
            this.pointIndex = this.pointCount - 1;
         }

         // Example: with totalSamples 1000 and a time of 32768, duration is 500, the sample count
         // at which this segment ends.
         this.duration = (int)(this.timePoints[this.pointIndex] / 65536.0D * totalSamples);
         if(this.duration > this.elapsed) {
            // This is the per-sample step, truncated by integer division; levels 0 to 65535 over
            // 99 samples give 2147450880 / 99 = 21691423. The step is skipped when no samples
            // remain, which avoids dividing by zero.
            this.slope = ((this.levelPoints[this.pointIndex] << 15) - this.current) / (this.duration - this.elapsed);
         }
      }

      this.current += this.slope;
      ++this.elapsed;
      // Returns the value from before this step, shifted out of fixed point, so the first sample
      // equals the starting level.
      return this.current - this.slope >> 15;
   }

   final void readPoints(BitReader reader) {
      this.pointCount = reader.readUnsignedByte(255);
      // A count of zero leaves empty arrays, and the next nextSample call throws
      // ArrayIndexOutOfBoundsException when it reads levelPoints[0].
      this.timePoints = new int[this.pointCount];
      this.levelPoints = new int[this.pointCount];

      for(int index = 0; index < this.pointCount; ++index) {
         this.timePoints[index] = reader.readUnsignedShort(-14795);
         this.levelPoints[index] = reader.readUnsignedShort(-14795);
      }

   }
}
