import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

// The library as a caller uses it, on the archive folder beside this file: a synthesized sound effect played through
// a voice into the sound device, a song unpacked to a MIDI file, and a few glyphs of a software font drawn to a PNG.
// Arguments: the archive folder, then the folder to write to.
public final class Example {
   public static void main(String[] args) throws Exception {
      Archive archive = new Archive(new File(args[0]));
      File out = new File(args[1]);
      out.mkdirs();

      // The effect (group 1), resampled to the device's rate and played by one voice until it ends.
      SoundMixer effect = SoundMixer.load(archive, 1, 0);
      effect.alignTracks();
      // The effect's samples are converted from 22050 Hz to the 44100 Hz that the output below
      // opens at.
      SampleData wave = effect.toWave().transcode(new StreamCodec2(22050, 44100));
      AudioSourceQueue mixer = new AudioSourceQueue();
      SamplePlayer voice = SamplePlayer.create(wave, 256, 0, 8192);
      voice.setShifted(255);
      mixer.registerNode(voice);
      Handler output = new Handler(new Channel(mixer, 44100));
      // wait needs the monitor of output; calling it outside this block throws
      // IllegalMonitorStateException.
      synchronized(output) {
         while(mixer.size() > 0) {
            // The 100 ms timeout makes the loop check mixer.size() again even if no notify comes.
            output.wait(100L);
         }
      }
      // The pump is stopped only once the voice has left the mixer, so the effect plays to its
      // end.
      output.pump.stopRequested = true;
      System.out.println("played " + wave.data.length + " samples at 44100 Hz into the sound device ("
            + System.getProperty("wavdevice.file", "the system's") + ")");

      // The song (group 2), unpacked to a standard MIDI file.
      File song = new File(out, "song.mid");
      Files.write(song.toPath(), MidiSequence.load(archive, 2, 0).data);
      System.out.println("wrote " + song);

      // The font (group 3: a sheet of glyphs, one a character code), drawn in two colours onto a target.
      IndexedSprite[] glyphs = IndexedSprite.loadSprites(archive, 3);
      // The glyph index is the character code, so widths and heights are indexed by character too.
      int[] widths = new int[glyphs.length];
      int[] heights = new int[glyphs.length];
      for(int i = 0; i < glyphs.length; ++i) {
         widths[i] = glyphs[i].width;
         heights[i] = glyphs[i].height;
      }

      DrawTarget target = new DrawTarget(64, 24);
      target.fillRect(0, 0, 64, 24, 0xFF202040, 0);
      GlyphRenderer font = new GlyphRenderer(target, new FontData(), glyphs, widths, heights);
      String text = "MEDIA";
      for(int i = 0; i < text.length(); ++i) {
         // Letters step 12 pixels: the fifth starts at x = 52 in the 64-pixel target.
         font.fa(text.charAt(i), 4 + i * 12, 4, 0xFFFFCC00, false);
         // The second pass is 2 right and 9 down. Its colour has alpha 0x80, so it is blended over
         // the first.
         font.fa(text.charAt(i), 6 + i * 12, 13, 0x8000AAFF, false);
      }

      // TYPE_INT_RGB ignores the alpha byte of each target pixel.
      BufferedImage image = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_RGB);
      image.setRGB(0, 0, target.width, target.height, target.pixels, 0, target.width);
      File picture = new File(out, "glyphs.png");
      ImageIO.write(image, "png", picture);
      System.out.println("wrote " + picture);
   }
}
