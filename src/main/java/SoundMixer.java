final class SoundMixer {

    // Performs alignment of audio tracks timing to remove any unnecessary delays or gaps.

    final int alignTracks() {
        // Initialize the delay variable with a large value.
        int delay = 9999999;
        // Loop through all the possible tracks.
        for (int i = 0; i < 10; i++) {
            // If the track is not null and its start offset is less than the current delay, update the delay variable.
            if (this.tracks[i] != null && this.tracks[i].offset / 20 < delay)
                delay = this.tracks[i].offset / 20;
        }
        // If the loop start time is less than the loop end time, and the loop start time is less than the current delay, update the delay variable.
        if (this.loopStart < this.loopEnd && this.loopStart / 20 < delay)
            delay = this.loopStart / 20;
        // If the delay variable is not the default value and is not zero, continue with the alignment operation.
        if (delay != 9999999 && delay != 0) {
            // Loop through all the possible tracks again.
            for (int i = 0; i < 10; i++) {
                // If the track is not null, subtract the delay from its start offset.
                if (this.tracks[i] != null)
                    this.tracks[i].offset -= delay * 20;
            }
            // If the loop start time is less than the loop end time, subtract the delay from the loop start and loop end times.
            if (this.loopStart < this.loopEnd) {
                this.loopStart -= delay * 20;
                this.loopEnd -= delay * 20;
            }
            // Return the delay variable.
            return delay;
        } else {
            // If the delay variable is the default value or is zero, return zero.
            return 0;
        }
    }

    static final SoundMixer load(Archive archive, int group, int file) {
        byte[] data = archive.getFile(true, file, group);
        return data == null ? null : new SoundMixer(new BitReader(data));
    }

    private final byte[] renderSamples() {
        int sampleLength = 0;
        for (int trackId = 0; trackId < 10; ++trackId)
            if (this.tracks[trackId] != null && this.tracks[trackId].duration + this.tracks[trackId].offset > sampleLength)
                sampleLength = this.tracks[trackId].duration + this.tracks[trackId].offset;

        if (sampleLength == 0)
            return new byte[0];
        else {
            byte[] samples = new byte[sampleLength * 22050 / 1000];

            for (int trackId = 0; trackId < 10; ++trackId)
                if (this.tracks[trackId] != null) {
                    int trackDuration = this.tracks[trackId].duration * 22050 / 1000;
                    int trackStartTime = this.tracks[trackId].offset * 22050 / 1000;
                    int synthesizedSamples[] = this.tracks[trackId].synthesize(trackDuration, this.tracks[trackId].duration);

                    for (int n = 0; n < trackDuration; ++n) {
                        int s = samples[n + trackStartTime] + (synthesizedSamples[n] >> 8);

                        if ((s + 128 & -256) != 0)
                            s = s >> 31 ^ 127;

                        samples[n + trackStartTime] = (byte) s;
                    }
                }

            return samples;
        }
    }

    final SampleData toWave() {
        byte[] samples = renderSamples();
        return new SampleData(22050, samples, loopStart * 22050 / 1000, loopEnd * 22050 / 1000);
    }

    private int loopEnd;
    private SoundTone[] tracks = new SoundTone[10];
    private int loopStart;

    private SoundMixer(BitReader reader) {
        for (int i = 0; i < 10; i++)
            if (reader.readUnsignedByte(255) != 0) {
                reader.position--;
                tracks[i] = new SoundTone();
                tracks[i].decode(reader);
            }
        loopStart = reader.readUnsignedShort(-14795);
        loopEnd = reader.readUnsignedShort(-14795);
    }

    private SoundMixer() {
    }

}
