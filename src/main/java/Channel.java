import java.util.Arrays;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

// A sound output: mixes its root node into 16-bit PCM (mono, or stereo per AudioSettings.stereo) for a device line.
final class Channel {
   private final AudioNode root;
   private final SourceDataLine line;
   private final int channels = AudioSettings.stereo ? 2 : 1;
   private final int[] mix;
   private final byte[] pcm;

   Channel(AudioNode root, int rate) throws LineUnavailableException {
      this.root = root;
      // Signed, little-endian samples. The pcm bytes below are written low byte first to match.
      AudioFormat format = new AudioFormat(rate, 16, this.channels, true, false);
      this.line = AudioSystem.getSourceDataLine(format);
      // a tenth of a second of sound ahead of the device
      this.line.open(format, rate / 10 * this.channels * 2);
      this.line.start();
      // Ten milliseconds a round: 441 frames at 44100 Hz.
      this.mix = new int[rate / 100 * this.channels];
      this.pcm = new byte[this.mix.length * 2];
   }

   // Fills the room in the device's buffer with newly mixed frames.
   final void update(boolean guard) {
      // Only the room the line reports is filled, so write does not wait on the device.
      for(int frames = this.line.available() / (this.channels * 2); frames > 0; ) {
         int count = Math.min(frames, this.mix.length / this.channels);
         // The mix is zeroed so nothing from the previous round remains.
         Arrays.fill(this.mix, 0);
         this.root.fill(this.mix, 0, count);
         for(int i = 0; i < count * this.channels; ++i) {
            // the mix holds about s8 << 16 at full volume
            int sample = this.mix[i] >> 8;
            if((sample + 32768 & -65536) != 0) {
               // sample >> 31 is 0 or -1, so out-of-range values become 32767 or -32768.
               sample = sample >> 31 ^ 32767;
            }

            this.pcm[i * 2] = (byte)sample;
            this.pcm[i * 2 + 1] = (byte)(sample >> 8);
         }

         this.line.write(this.pcm, 0, count * this.channels * 2);
         frames -= count;
      }
   }
}
