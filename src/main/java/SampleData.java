final class SampleData extends Node {

    byte[] data;

    boolean flagged;

    int countA;

    int kind;

    int countB;

    // Transcodes the sample data and its positions using the provided StreamCodec2 codec.
  // The method updates the internal data array and returns the updated SampleData object.
  final SampleData transcode(StreamCodec2 codec) {
    data = codec.convertSamples(-128, data);
    kind = codec.convertRate(kind, (byte) 127);
    if (countA == countB) {
      // Update both countB and countA if they are equal
      countB = codec.convertPosition(countA, 6);
      countA = countB;
    } else {
      // Update countA and countB independently
      countA = codec.convertPosition(countA, 6);
      countB = codec.convertPosition(countB, 6);
      if (countA == countB) {
        // Ensure that countA is not equal to countB
        countA--;
      }
    }
    return this;
  }

    SampleData(int kind, byte[] data, int countA, int countB) {
        this.kind = kind;
        this.data = data;
        this.countA = countA;
        this.countB = countB;
    }

    SampleData(int kind, byte[] data, int countA, int countB, boolean flagged) {
        this.kind = kind;
        this.data = data;
        this.countA = countA;
        this.countB = countB;
        this.flagged = flagged;
    }

}
