final class SampleData extends Node {

    byte[] data;

    boolean pingPong;

    int loopStart;

    int sampleRate;

    int loopEnd;

    // Transcodes the sample data and its positions using the provided StreamCodec2 codec.
  // The method updates the internal data array and returns the updated SampleData object.
  final SampleData transcode(StreamCodec2 codec) {
    data = codec.convertSamples(-128, data);
    sampleRate = codec.convertRate(sampleRate, (byte) 127);
    if (loopStart == loopEnd) {
      // Update both loopEnd and loopStart if they are equal
      loopEnd = codec.convertPosition(loopStart, 6);
      loopStart = loopEnd;
    } else {
      // Update loopStart and loopEnd independently
      loopStart = codec.convertPosition(loopStart, 6);
      loopEnd = codec.convertPosition(loopEnd, 6);
      if (loopStart == loopEnd) {
        // Ensure that loopStart is not equal to loopEnd
        loopStart--;
      }
    }
    return this;
  }

    SampleData(int sampleRate, byte[] data, int loopStart, int loopEnd) {
        this.sampleRate = sampleRate;
        this.data = data;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
    }

    SampleData(int sampleRate, byte[] data, int loopStart, int loopEnd, boolean pingPong) {
        this.sampleRate = sampleRate;
        this.data = data;
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
        this.pingPong = pingPong;
    }

}
