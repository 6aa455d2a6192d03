// Stand-in for the sound device, which these machines lack. A javax.sound.sampled mixer provider (registered in
// stubs/resources/META-INF/services) whose one mixer gives 16-bit PCM source lines that write what they are given
// to the WAV file named by the system property wavdevice.file. With the property unset it offers no mixer. The line
// drains its buffer at the format's frame rate by the clock, as a device would; write does not block.
package wavdevice;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMixerProvider extends MixerProvider {
   static final Mixer.Info INFO = new Mixer.Info("WAV file", "stand-in", "PCM written to a WAV file", "1") {
   };
   // signed 16-bit little-endian PCM, any rate and channel count
   static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
      AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

   public WavMixerProvider() {
   }

   public Mixer.Info[] getMixerInfo() {
      return System.getProperty("wavdevice.file") == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
   }

   public Mixer getMixer(Mixer.Info info) {
      if(info != INFO) {
         throw new IllegalArgumentException();
      }
      return new WavMixer();
   }

   // Of the mixer and its line, the members that no caller uses throw.
   static final class WavMixer implements Mixer {
      public Mixer.Info getMixerInfo() { throw new UnsupportedOperationException(); }
      public Line.Info[] getSourceLineInfo() { throw new UnsupportedOperationException(); }
      public Line.Info[] getTargetLineInfo() { throw new UnsupportedOperationException(); }
      public Line.Info[] getSourceLineInfo(Line.Info info) { throw new UnsupportedOperationException(); }
      public Line.Info[] getTargetLineInfo(Line.Info info) { throw new UnsupportedOperationException(); }

      public boolean isLineSupported(Line.Info info) {
         return info.matches(LINE);
      }

      public Line getLine(Line.Info info) throws LineUnavailableException {
         if(!this.isLineSupported(info)) {
            throw new IllegalArgumentException(info.toString());
         }
         return new WavLine();
      }

      public int getMaxLines(Line.Info info) {
         return this.isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
      }

      public Line[] getSourceLines() { throw new UnsupportedOperationException(); }
      public Line[] getTargetLines() { throw new UnsupportedOperationException(); }
      public void synchronize(Line[] lines, boolean maintainSync) { throw new UnsupportedOperationException(); }
      public void unsynchronize(Line[] lines) { throw new UnsupportedOperationException(); }
      public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { throw new UnsupportedOperationException(); }
      public Line.Info getLineInfo() { throw new UnsupportedOperationException(); }
      public void open() { throw new UnsupportedOperationException(); }
      public void close() { throw new UnsupportedOperationException(); }
      public boolean isOpen() { throw new UnsupportedOperationException(); }
      public Control[] getControls() { throw new UnsupportedOperationException(); }
      public boolean isControlSupported(Control.Type type) { throw new UnsupportedOperationException(); }
      public Control getControl(Control.Type type) { throw new UnsupportedOperationException(); }
      public void addLineListener(LineListener listener) { throw new UnsupportedOperationException(); }
      public void removeLineListener(LineListener listener) { throw new UnsupportedOperationException(); }
   }

   static final class WavLine implements SourceDataLine {
      private RandomAccessFile file;
      private AudioFormat format;
      private int bufferSize;
      private long written;
      private long startNanos;
      private boolean running;

      /**
       * Unlike a real SourceDataLine, whose open throws IllegalArgumentException for a format the
       * line does not support, this one takes any format. It also truncates the buffer size to
       * whole frames, e.g. 1001 bytes with 4-byte frames gives 1000.
       */
      public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
         try {
            this.file = new RandomAccessFile(System.getProperty("wavdevice.file"), "rw");
            this.file.setLength(0L);
            this.format = format;
            this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
            this.header();
         } catch (IOException e) {
            throw (LineUnavailableException)new LineUnavailableException(e.toString()).initCause(e);
         }
      }

      /**
       * A real SourceDataLine.write throws IllegalArgumentException when length is not a whole
       * number of frames; this one writes any length. It rewrites the 44-byte header after each
       * call so the sizes in the file match what has been written.
       */
      public synchronized int write(byte[] bytes, int offset, int length) {
         try {
            this.file.seek(44L + this.written);
            this.file.write(bytes, offset, length);
            this.written += length;
            this.header();
            return length;
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }

      // Free room: the device plays by the clock once started, never more than it was given.
      public synchronized int available() {
         long played = !this.running ? 0L : (long)((System.nanoTime() - this.startNanos) / 1.0E9D * this.format.getFrameRate()) * this.format.getFrameSize();
         return (int)Math.max(0L, this.bufferSize - (this.written - Math.min(played, this.written)));
      }

      private void header() throws IOException {
         int frame = this.format.getFrameSize();
         ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
         header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + (int)this.written);
         header.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short)1);
         header.putShort((short)this.format.getChannels()).putInt((int)this.format.getSampleRate());
         header.putInt((int)this.format.getFrameRate() * frame).putShort((short)frame).putShort((short)16);
         header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int)this.written);
         this.file.seek(0L);
         this.file.write(header.array());
      }

      /**
       * Only the first call sets the clock, so a second start does not reset how much the line
       * counts as played.
       */
      public synchronized void start() {
         if(!this.running) {
            this.startNanos = System.nanoTime();
            this.running = true;
         }
      }

      public void open() { throw new UnsupportedOperationException(); }
      public void open(AudioFormat format) { throw new UnsupportedOperationException(); }
      public void stop() { throw new UnsupportedOperationException(); }
      public void close() { throw new UnsupportedOperationException(); }
      public boolean isOpen() { throw new UnsupportedOperationException(); }
      public boolean isRunning() { throw new UnsupportedOperationException(); }
      public boolean isActive() { throw new UnsupportedOperationException(); }
      public AudioFormat getFormat() { throw new UnsupportedOperationException(); }
      public int getBufferSize() { throw new UnsupportedOperationException(); }
      public void drain() { throw new UnsupportedOperationException(); }
      public void flush() { throw new UnsupportedOperationException(); }
      public int getFramePosition() { throw new UnsupportedOperationException(); }
      public long getLongFramePosition() { throw new UnsupportedOperationException(); }
      public long getMicrosecondPosition() { throw new UnsupportedOperationException(); }
      public float getLevel() { throw new UnsupportedOperationException(); }
      public Line.Info getLineInfo() { throw new UnsupportedOperationException(); }
      public Control[] getControls() { throw new UnsupportedOperationException(); }
      public boolean isControlSupported(Control.Type type) { throw new UnsupportedOperationException(); }
      public Control getControl(Control.Type type) { throw new UnsupportedOperationException(); }
      public void addLineListener(LineListener listener) { throw new UnsupportedOperationException(); }
      public void removeLineListener(LineListener listener) { throw new UnsupportedOperationException(); }
   }
}
