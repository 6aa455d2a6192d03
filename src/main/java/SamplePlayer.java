/**
 * Plays one SampleData byte array as a voice, adding it into an int mix buffer at a variable rate,
 * forward or backward, with optional plain or ping-pong looping. fillSamples handles the sample's
 * start and end and each loop wrap, and hands each stretch up to the next boundary to
 * mixSegmentForward or mixSegment. Those split the stretch into ramping and steady parts and pick
 * one of the static mixers, which write samplePos and the current levels back into the player so
 * the next call resumes from there. Volume changes are linear ramps counted in output frames by
 * remaining, and a fade-out marks targetVolume with Integer.MIN_VALUE so the voice calls
 * unlink(127) once it reaches silence. skip advances the same state arithmetically without mixing,
 * and the setters, fillSamples and skip are synchronized on the player so they do not interleave.
 */
final class SamplePlayer extends AudioNode {

   /**
    * When set, loops reverse direction at each loop edge instead of wrapping; copied from the
    * sample in the constructor.
    */
   private boolean pingPong;

   /**
    * Current left channel level used by the stereo mixers; during a ramp it moves by leftStep per
    * output frame, and snapToTarget recomputes it from targetVolume and pan.
    */
   private int leftVolume;

   /**
    * Right counterpart of leftVolume; a negative pan makes it the negation of the volume.
    */
   private int rightVolume;

   /**
    * First looped sample index, in whole samples; it is shifted left by 8 wherever it is compared
    * with samplePos.
    */
   private int loopStart;

   /**
    * Index one past the last looped sample; a loop whose end is not above its start forces
    * loopCount to 0 on each fill or skip.
    */
   private int loopEnd;

   /**
    * Position step per output frame in 1/256ths of a sample, so 256 moves one sample per frame and
    * 512 two; the sign is the direction, negative meaning backward.
    */
   private int rate;

   // Position in the sample, in 1/256ths of a sample.
   private int samplePos;

   /**
    * Mono level used when AudioSettings.stereo is off; the stereo mixers still advance it by
    * volumeStep for the frames they mix, so it tracks the ramp too.
    */
   private int volume;

   /**
    * Change in volume per output frame while a ramp runs; meaningful only while remaining is
    * nonzero.
    */
   private int volumeStep;

   /**
    * Change in leftVolume per output frame while a ramp runs.
    */
   private int leftStep;

   /**
    * Change in rightVolume per output frame while a ramp runs.
    */
   private int rightStep;

   /**
    * Pan value read by leftChannelVolume and rightChannelVolume; any negative value selects the
    * same rule, and getPan reports it as -1.
    */
   private int pan;

   /**
    * Output frames left in the current ramp; 0 means the levels are steady.
    */
   private int remaining;

   /**
    * Level the ramp heads for; Integer.MIN_VALUE marks a fade-out that ends by unlinking the
    * voice, and getTarget reports that marker as 0.
    */
   private int targetVolume;

   /**
    * Loop passes still to play: negative loops forever, 0 plays on to the sample's end, positive
    * counts down once per wrap, or once per reflection in ping-pong mode.
    */
   private int loopCount;

   /**
    * Reports any negative pan as -1, so a caller passing it back gets the same channel rule.
    */
   final synchronized int getPan() {
      return this.pan < 0?-1:this.pan;
   }

   /**
    * Mixes backward from samplePos toward boundary (a position in 1/256ths), filling buffer frames
    * from offset up to end, and returns the frame where it stopped; edgeSample stands in for the
    * sample past the boundary. Each pass first mixes at most remaining frames with a ramp mixer;
    * when remaining reaches 0, advanceTowardTarget starts a follow-up ramp, settles the levels, or
    * ends a fade-out, in which case end is returned so the caller treats the buffer as done.
    */
   private final int mixSegment(int[] buffer, int offset, int boundary, int end, int edgeSample) {
      while(true) {
         if(this.remaining <= 0) {
            // The direct mixers read whole samples without interpolation, so they are picked only
            // when stepping back exactly one sample per frame from a whole-sample position.
            if(this.rate == -256 && (this.samplePos & 255) == 0) {
               return AudioSettings.stereo?mixStereoDirectBackward(0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, 0, end, boundary, this):mixMonoDirectBackward(((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, 0, end, boundary, this);
            }

            return AudioSettings.stereo?mixStereoInterpBackward(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, 0, end, boundary, this, this.rate, edgeSample):mixMonoInterpBackward(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, 0, end, boundary, this, this.rate, edgeSample);
         }

         // The ramp pass covers at most remaining frames, clipped to the buffer end.
         int rampEnd = offset + this.remaining;
         if(rampEnd > end) {
            rampEnd = end;
         }

         // Adding the start offset here and subtracting the returned offset below lowers remaining
         // by exactly the frames mixed; e.g. remaining 100 from offset 40 with the mixer stopping
         // at 90 leaves 140 - 90 = 50.
         this.remaining += offset;
         if(this.rate == -256 && (this.samplePos & 255) == 0) {
            offset = AudioSettings.stereo?mixStereoDirectBackwardRamp(0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, this.leftStep, this.rightStep, 0, rampEnd, boundary, this):mixMonoDirectBackwardRamp(((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, this.volumeStep, 0, rampEnd, boundary, this);
         } else if(AudioSettings.stereo) {
            offset = mixStereoInterpBackwardRamp(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, this.leftStep, this.rightStep, 0, rampEnd, boundary, this, this.rate, edgeSample);
         } else {
            offset = mixMonoInterpBackwardRamp(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, this.volumeStep, 0, rampEnd, boundary, this, this.rate, edgeSample);
         }

         this.remaining -= offset;
         // A nonzero remaining means the mixer stopped at the boundary or at end before the ramp
         // finished, so the ramp carries over to the next call.
         if(this.remaining != 0) {
            break;
         }

         // True means a fade-out finished and the voice was unlinked; returning end skips mixing
         // the rest of the buffer.
         if(this.advanceTowardTarget()) {
            return end;
         }
      }

      return offset;
   }

   /**
    * Jumps straight to the new target and pan, cancelling any ramp in progress.
    */
   private final synchronized void setTarget(int targetVolume, int pan) {
      this.targetVolume = targetVolume;
      this.pan = pan;
      this.remaining = 0;
      this.snapToTarget();
   }

   /**
    * True while a ramp still has frames to run.
    */
   final boolean isRamping() {
      return this.remaining != 0;
   }

   /**
    * Returns 0 only when the voice is at rest and silent (target 0, no ramp), otherwise 1.
    */
   final int available() {
      return this.targetVolume == 0 && this.remaining == 0?0:1;
   }

   final AudioNode getNext() {
      return null;
   }

   /**
    * Runs when a ramp's frame count has run out. rampTo and fadeOut divide deltas by the duration
    * with truncation, so levels can stop short; this starts a ramp of ±1 per frame for what is
    * left, lasting as many frames as the smallest nonzero gap, and is called again when that runs
    * out. Returns true only when a fade-out reached silence and the voice was unlinked.
    */
   private final boolean advanceTowardTarget() {
      int target = this.targetVolume;
      int right;
      int left;
      // A fade-out aims all three levels at 0.
      if(target == Integer.MIN_VALUE) {
         right = 0;
         left = 0;
         target = 0;
      } else {
         left = leftChannelVolume(target, this.pan);
         right = rightChannelVolume(target, this.pan);
      }

      // All three levels have arrived: a fade-out zeroes them and unlinks, any other target snaps
      // exactly and the ramp ends.
      if(this.volume == target && this.leftVolume == left && this.rightVolume == right) {
         if(this.targetVolume == Integer.MIN_VALUE) {
            this.targetVolume = 0;
            this.rightVolume = 0;
            this.leftVolume = 0;
            this.volume = 0;
            this.unlink(127);
            return true;
         } else {
            this.snapToTarget();
            return false;
         }
      } else {
         // remaining is 0 on entry from the mix loops, so the first nonzero gap sets it and each
         // later one can only shorten it; e.g. gaps of 5 for volume, 3 for left and 0 for right
         // give remaining 3.
         if(this.volume < target) {
            this.volumeStep = 1;
            this.remaining = target - this.volume;
         } else if(this.volume > target) {
            this.volumeStep = -1;
            this.remaining = this.volume - target;
         } else {
            this.volumeStep = 0;
         }

         if(this.leftVolume < left) {
            this.leftStep = 1;
            if(this.remaining == 0 || this.remaining > left - this.leftVolume) {
               this.remaining = left - this.leftVolume;
            }
         } else if(this.leftVolume > left) {
            this.leftStep = -1;
            if(this.remaining == 0 || this.remaining > this.leftVolume - left) {
               this.remaining = this.leftVolume - left;
            }
         } else {
            this.leftStep = 0;
         }

         if(this.rightVolume < right) {
            this.rightStep = 1;
            if(this.remaining == 0 || this.remaining > right - this.rightVolume) {
               this.remaining = right - this.rightVolume;
            }
         } else if(this.rightVolume > right) {
            this.rightStep = -1;
            if(this.remaining == 0 || this.remaining > this.rightVolume - right) {
               this.remaining = this.rightVolume - right;
            }
         } else {
            this.rightStep = 0;
         }

         return false;
      }
   }

   /**
    * Forces the sign of rate without changing speed: the first line takes the absolute value
    * without branching, e.g. -300 gives (-300 ^ -1) + 1 = 299 + 1 = 300, and reversed then negates
    * it.
    */
   final synchronized void setDirection(boolean reversed) {
      this.rate = (this.rate ^ this.rate >> 31) + (this.rate >>> 31);
      if(reversed) {
         this.rate = -this.rate;
      }

   }

   // The stretch just before the boundary interpolates toward edgeSample instead of the next sample.
   private static final int mixStereoInterpForward(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int left, int right, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      // interpEnd counts frames whose position is at least 257 below boundary, so the sample at
      // index + 1 is still before it; e.g. position 0, boundary 1024, step 256 give 1023 / 256 = 3
      // frames at 0, 256 and 512. A step of 0 never reaches the boundary, so it runs to end.
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary - position + step - 257) / step) > end) {
         interpEnd = end;
      }

      // The stereo buffer is interleaved left then right, so frame n uses slots 2n and 2n + 1.
      int index = offset << 1;
      int interpLimit = interpEnd << 1;
      while(index < interpLimit) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex];
         // Linear interpolation in 8.8 fixed point: the sample times 256 plus the difference to
         // the next sample times the fraction; multiplying by the level and shifting right by 6
         // gives the output scale.
         int value = (sample << 8) + (samples[sampleIndex + 1] - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         buffer[index++] += value * right >> 6;
         position += step;
      }

      int tailEnd;
      // tailEnd adds the frames still short of boundary; continuing the example, position 768
      // gives (1024 - 768 + 255) / 256 = 1 frame, which blends sample 3 toward edgeSample because
      // index 4 lies past the boundary.
      if(step == 0 || (tailEnd = (index >> 1) + (boundary - position + step - 1) / step) > end) {
         tailEnd = end;
      }

      int tailLimit = tailEnd << 1;
      while(index < tailLimit) {
         byte sample = samples[position >> 8];
         int value = (sample << 8) + (edgeSample - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         buffer[index++] += value * right >> 6;
         position += step;
      }

      // The position is written back so the caller can test whether the boundary was crossed and
      // wrap or reflect it.
      player.samplePos = position;
      return index >> 1;
   }

   /**
    * Adds whole samples one per frame from samplePos up to the boundary sample; volume << 2
    * matches the interpolating mixers, where (sample << 8) * volume >> 6 equals sample * volume *
    * 4.
    */
   private static final int mixMonoDirectForward(byte[] samples, int[] buffer, int position, int offset, int volume, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledVolume = volume << 2;
      int stop;
      // Frames left before the boundary sample, clipped to end.
      if((stop = offset + boundaryIndex - index) > end) {
         stop = end;
      }

      // Lowering stop by 3 lets the unrolled loop run only while four frames remain; e.g. offset 0
      // and stop 10 run it at 0 and 4, and the single-step loop finishes frames 8 and 9.
      stop -= 3;
      while(offset < stop) {
         buffer[offset++] += samples[index++] * scaledVolume;
         buffer[offset++] += samples[index++] * scaledVolume;
         buffer[offset++] += samples[index++] * scaledVolume;
         buffer[offset++] += samples[index++] * scaledVolume;
      }

      stop += 3;
      while(offset < stop) {
         buffer[offset++] += samples[index++] * scaledVolume;
      }

      // Positions left by the direct path are always whole samples.
      player.samplePos = index << 8;
      return offset;
   }

   /**
    * Reads from the current sample down to and including the boundary sample; e.g. index 7 and
    * boundary sample 4 mix 7, 6, 5 and 4 and leave samplePos at 3 << 8, below the boundary, which
    * the caller detects.
    */
   private static final int mixMonoDirectBackward(byte[] samples, int[] buffer, int position, int offset, int volume, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledVolume = volume << 2;
      int stop;
      if((stop = offset + index - (boundaryIndex - 1)) > end) {
         stop = end;
      }

      stop -= 3;
      while(offset < stop) {
         buffer[offset++] += samples[index--] * scaledVolume;
         buffer[offset++] += samples[index--] * scaledVolume;
         buffer[offset++] += samples[index--] * scaledVolume;
         buffer[offset++] += samples[index--] * scaledVolume;
      }

      stop += 3;
      while(offset < stop) {
         buffer[offset++] += samples[index--] * scaledVolume;
      }

      player.samplePos = index << 8;
      return offset;
   }

   /**
    * Same frame counts as mixStereoInterpForward, but left and right move by their steps each
    * frame. Mono volume is not mixed here, so the first line subtracts volumeStep * offset and the
    * end adds volumeStep * newOffset, a net change of volumeStep per frame mixed.
    */
   private static final int mixStereoInterpForwardRamp(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int left, int right, int leftStep, int rightStep, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      player.volume -= player.volumeStep * offset;
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary - position + step - 257) / step) > end) {
         interpEnd = end;
      }

      int index = offset << 1;
      int interpLimit = interpEnd << 1;
      while(index < interpLimit) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex];
         int value = (sample << 8) + (samples[sampleIndex + 1] - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         left += leftStep;
         buffer[index++] += value * right >> 6;
         right += rightStep;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = (index >> 1) + (boundary - position + step - 1) / step) > end) {
         tailEnd = end;
      }

      int tailLimit = tailEnd << 1;
      while(index < tailLimit) {
         byte sample = samples[position >> 8];
         int value = (sample << 8) + (edgeSample - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         left += leftStep;
         buffer[index++] += value * right >> 6;
         right += rightStep;
         position += step;
      }

      int newOffset = index >> 1;
      player.volume += player.volumeStep * newOffset;
      player.leftVolume = left;
      player.rightVolume = right;
      player.samplePos = position;
      return newOffset;
   }

   /**
    * Backward ramped stereo mixer; it interpolates between the sample before position >> 8 and the
    * one at it, and keeps volume in step as the forward ramp mixer does.
    */
   private static final int mixStereoInterpBackwardRamp(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int left, int right, int leftStep, int rightStep, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      player.volume -= player.volumeStep * offset;
      int interpEnd;
      // With a negative step, interpEnd counts frames whose sample before position >> 8 is still
      // at or above boundary; e.g. position 2048, boundary 1024, step -256 give (1024 + 256 - 2048
      // - 256) / -256 = 4 frames, ending at position 1280, which reads samples 4 and 5.
      if(step == 0 || (interpEnd = offset + (boundary + 256 - position + step) / step) > end) {
         interpEnd = end;
      }

      int index = offset << 1;
      int interpLimit = interpEnd << 1;
      while(index < interpLimit) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex - 1];
         int value = (sample << 8) + (samples[sampleIndex] - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         left += leftStep;
         buffer[index++] += value * right >> 6;
         right += rightStep;
         position += step;
      }

      int tailEnd;
      // Tail frames read sample position >> 8 and blend it with edgeSample in place of the sample
      // before it; continuing the example, position 1024 gives (1024 - 1024 - 256) / -256 = 1
      // frame.
      if(step == 0 || (tailEnd = (index >> 1) + (boundary - position + step) / step) > end) {
         tailEnd = end;
      }

      int tailLimit = tailEnd << 1;
      while(index < tailLimit) {
         int value = (edgeSample << 8) + (samples[position >> 8] - edgeSample) * (position & 255);
         buffer[index++] += value * left >> 6;
         left += leftStep;
         buffer[index++] += value * right >> 6;
         right += rightStep;
         position += step;
      }

      int newOffset = index >> 1;
      player.volume += player.volumeStep * newOffset;
      player.leftVolume = left;
      player.rightVolume = right;
      player.samplePos = position;
      return newOffset;
   }

   /**
    * Forward counterpart of mixSegment with the same ramp handling; the direct mixers are chosen
    * only for a rate of exactly 256 at a whole-sample position.
    */
   private final int mixSegmentForward(int[] buffer, int offset, int boundary, int end, int edgeSample) {
      while(true) {
         if(this.remaining <= 0) {
            if(this.rate == 256 && (this.samplePos & 255) == 0) {
               return AudioSettings.stereo?mixStereoDirectForward(0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, 0, end, boundary, this):mixMonoDirectForward(((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, 0, end, boundary, this);
            }

            return AudioSettings.stereo?mixStereoInterpForward(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, 0, end, boundary, this, this.rate, edgeSample):mixMonoInterpForward(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, 0, end, boundary, this, this.rate, edgeSample);
         }

         int rampEnd = offset + this.remaining;
         if(rampEnd > end) {
            rampEnd = end;
         }

         // As in mixSegment, remaining ends lower by exactly the frames the mixer covered.
         this.remaining += offset;
         if(this.rate == 256 && (this.samplePos & 255) == 0) {
            offset = AudioSettings.stereo?mixStereoDirectForwardRamp(0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, this.leftStep, this.rightStep, 0, rampEnd, boundary, this):mixMonoDirectForwardRamp(((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, this.volumeStep, 0, rampEnd, boundary, this);
         } else if(AudioSettings.stereo) {
            offset = mixStereoInterpForwardRamp(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.leftVolume, this.rightVolume, this.leftStep, this.rightStep, 0, rampEnd, boundary, this, this.rate, edgeSample);
         } else {
            offset = mixMonoInterpForwardRamp(0, 0, ((SampleData)this.source).data, buffer, this.samplePos, offset, this.volume, this.volumeStep, 0, rampEnd, boundary, this, this.rate, edgeSample);
         }

         this.remaining -= offset;
         if(this.remaining != 0) {
            break;
         }

         if(this.advanceTowardTarget()) {
            return end;
         }
      }

      return offset;
   }

   /**
    * Moves playback forward by length samples without mixing, using the same ramp, loop and
    * end-of-sample rules as fillSamples, so silent voices stay in step.
    */
   final synchronized void skip(int length) {
      // A ramp that ends within length is finished at once; for a fade-out the voice is unlinked
      // and length is cut to the ramp's frames, so the position below only moves as far as the
      // voice was still sounding.
      if(this.remaining > 0) {
         if(length >= this.remaining) {
            if(this.targetVolume == Integer.MIN_VALUE) {
               this.targetVolume = 0;
               this.rightVolume = 0;
               this.leftVolume = 0;
               this.volume = 0;
               this.unlink(127);
               length = this.remaining;
            }

            this.remaining = 0;
            this.snapToTarget();
         } else {
            // A ramp still running after length frames is advanced linearly, as the ramp mixers
            // would leave it.
            this.volume += this.volumeStep * length;
            this.leftVolume += this.leftStep * length;
            this.rightVolume += this.rightStep * length;
            this.remaining -= length;
         }
      }

      SampleData sound = (SampleData)this.source;
      int loopStartPos = this.loopStart << 8;
      int loopEndPos = this.loopEnd << 8;
      int sampleEnd = sound.data.length << 8;
      int loopLength = loopEndPos - loopStartPos;
      // Without a positive loop length, loop handling is turned off.
      if(loopLength <= 0) {
         this.loopCount = 0;
      }

      // A position before the start with a backward or zero rate means playback has finished; with
      // a forward rate it restarts at sample 0.
      if(this.samplePos < 0) {
         if(this.rate <= 0) {
            this.clearRamp();
            this.unlink(127);
            return;
         }

         this.samplePos = 0;
      }

      // Past the end, a forward or zero rate finishes, while a backward rate restarts on the last
      // sub-position of the final sample.
      if(this.samplePos >= sampleEnd) {
         if(this.rate >= 0) {
            this.clearRamp();
            this.unlink(127);
            return;
         }

         this.samplePos = sampleEnd - 1;
      }

      // Positions move by rate per frame, e.g. rate 256 and length 100 advance 100 whole samples;
      // the loop handling below folds any overshoot back.
      this.samplePos += this.rate * length;
      if(this.loopCount < 0) {
         if(this.pingPong) {
            if(this.rate < 0) {
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               // Reflection about loopStart maps p to 2 * loopStart - 1 - p, so 10 units below
               // comes back to 9 units above, and the direction flips.
               this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
               this.rate = -this.rate;
            }

            // Reflection about loopEnd maps p to 2 * loopEnd - 1 - p, e.g. loopEnd 4096 and p 4200
            // give 3991; the loop repeats because a long skip can cross several edges.
            while(this.samplePos >= loopEndPos) {
               this.samplePos = loopEndPos + loopEndPos - 1 - this.samplePos;
               this.rate = -this.rate;
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
               this.rate = -this.rate;
            }

            return;
         }

         if(this.rate < 0) {
            if(this.samplePos >= loopStartPos) {
               return;
            }

            // Backward wrap keeps the distance below loopEnd - 1 modulo the loop length, e.g. loop
            // 1024 to 4096 and position 900 give 4095 - 3195 % 3072 = 3972.
            this.samplePos = loopEndPos - 1 - (loopEndPos - 1 - this.samplePos) % loopLength;
            return;
         }

         if(this.samplePos < loopEndPos) {
            return;
         }

         // Forward wrap, e.g. loop 1024 to 4096 and position 5000 give 1024 + 3976 % 3072 = 1928.
         this.samplePos = loopStartPos + (this.samplePos - loopStartPos) % loopLength;
         return;
      }

      looping: {
         if(this.loopCount > 0) {
            if(this.pingPong) {
               if(this.rate < 0) {
                  if(this.samplePos >= loopStartPos) {
                     return;
                  }

                  this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
                  this.rate = -this.rate;
                  // Each reflection uses up one pass; when the count runs out the voice leaves the
                  // loop and plays on toward the sample edge.
                  if(--this.loopCount == 0) {
                     break looping;
                  }
               }

               do {
                  if(this.samplePos < loopEndPos) {
                     return;
                  }

                  this.samplePos = loopEndPos + loopEndPos - 1 - this.samplePos;
                  this.rate = -this.rate;
                  if(--this.loopCount == 0) {
                     break;
                  }

                  if(this.samplePos >= loopStartPos) {
                     return;
                  }

                  this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
                  this.rate = -this.rate;
               } while(--this.loopCount != 0);
            } else if(this.rate < 0) {
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               // Whole loop lengths the overshoot covers, e.g. position 900 in loop 1024 to 4096
               // gives 3195 / 3072 = 1; fewer than the passes left wraps by that many and stays in
               // the loop, otherwise all remaining passes are spent and the position stays below
               // loopStart.
               int loops = (loopEndPos - 1 - this.samplePos) / loopLength;
               if(loops < this.loopCount) {
                  this.samplePos += loopLength * loops;
                  this.loopCount -= loops;
                  return;
               }

               this.samplePos += loopLength * this.loopCount;
               this.loopCount = 0;
            } else {
               if(this.samplePos < loopEndPos) {
                  return;
               }

               // e.g. loop 1024 to 4096 and position 5000 give 3976 / 3072 = 1; with loopCount 3
               // the position becomes 1928 and 2 passes remain.
               int loops = (this.samplePos - loopStartPos) / loopLength;
               if(loops < this.loopCount) {
                  this.samplePos -= loopLength * loops;
                  this.loopCount -= loops;
                  return;
               }

               this.samplePos -= loopLength * this.loopCount;
               this.loopCount = 0;
            }
         }
      }

      // Past the loop, a backward voice before the start or a forward one past the end is pinned
      // to -1 or the sample length and unlinked, the same values setSamplePos allows.
      if(this.rate < 0) {
         if(this.samplePos < 0) {
            this.samplePos = -1;
            this.clearRamp();
            this.unlink(127);
         }
      } else if(this.samplePos >= sampleEnd) {
         this.samplePos = sampleEnd;
         this.clearRamp();
         this.unlink(127);
      }
   }

   /**
    * Mono ramped interpolating mixer; the stereo levels are not mixed here but are advanced by
    * their steps for the frames mixed, using the same subtract-then-add on offset.
    */
   private static final int mixMonoInterpForwardRamp(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int volume, int volumeStep, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      player.leftVolume -= player.leftStep * offset;
      player.rightVolume -= player.rightStep * offset;
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary - position + step - 257) / step) > end) {
         interpEnd = end;
      }

      while(offset < interpEnd) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex];
         // The interpolated value times the current volume, shifted right by 6, matching the
         // stereo mixers' scale.
         buffer[offset++] += ((sample << 8) + (samples[sampleIndex + 1] - sample) * (position & 255)) * volume >> 6;
         volume += volumeStep;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = offset + (boundary - position + step - 1) / step) > end) {
         tailEnd = end;
      }

      while(offset < tailEnd) {
         byte sample = samples[position >> 8];
         buffer[offset++] += ((sample << 8) + (edgeSample - sample) * (position & 255)) * volume >> 6;
         volume += volumeStep;
         position += step;
      }

      player.leftVolume += player.leftStep * offset;
      player.rightVolume += player.rightStep * offset;
      player.volume = volume;
      player.samplePos = position;
      return offset;
   }

   /**
    * Backward mono ramped mixer, with the same reads and frame counts as
    * mixStereoInterpBackwardRamp and the stereo levels kept in step.
    */
   private static final int mixMonoInterpBackwardRamp(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int volume, int volumeStep, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      player.leftVolume -= player.leftStep * offset;
      player.rightVolume -= player.rightStep * offset;
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary + 256 - position + step) / step) > end) {
         interpEnd = end;
      }

      while(offset < interpEnd) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex - 1];
         buffer[offset++] += ((sample << 8) + (samples[sampleIndex] - sample) * (position & 255)) * volume >> 6;
         volume += volumeStep;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = offset + (boundary - position + step) / step) > end) {
         tailEnd = end;
      }

      while(offset < tailEnd) {
         buffer[offset++] += ((edgeSample << 8) + (samples[position >> 8] - edgeSample) * (position & 255)) * volume >> 6;
         volume += volumeStep;
         position += step;
      }

      player.leftVolume += player.leftStep * offset;
      player.rightVolume += player.rightStep * offset;
      player.volume = volume;
      player.samplePos = position;
      return offset;
   }

   // Right channel level for a volume and pan.
   private static final int rightChannelVolume(int volume, int pan) {
      // Right weight is sqrt(pan / 8192), rounded; e.g. volume 1000 gives 0 at pan 0, 1000 at pan
      // 8192 and 1414 at pan 16384. A negative pan gives -volume.
      return pan < 0?-volume:(int)(volume * Math.sqrt(pan * 0.0001220703125) + 0.5);
   }

   /**
    * Ramped direct mono mixer; scaledVolume carries volume << 2 and the step is scaled alike, and
    * the stereo levels are advanced up front by their steps times the frames this call will mix.
    */
   private static final int mixMonoDirectForwardRamp(byte[] samples, int[] buffer, int position, int offset, int volume, int volumeStep, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledVolume = volume << 2;
      int scaledStep = volumeStep << 2;
      int stop;
      if((stop = offset + boundaryIndex - index) > end) {
         stop = end;
      }

      player.leftVolume += player.leftStep * (stop - offset);
      player.rightVolume += player.rightStep * (stop - offset);

      stop -= 3;
      while(offset < stop) {
         buffer[offset++] += samples[index++] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index++] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index++] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index++] * scaledVolume;
         scaledVolume += scaledStep;
      }

      stop += 3;
      while(offset < stop) {
         buffer[offset++] += samples[index++] * scaledVolume;
         scaledVolume += scaledStep;
      }

      // Shifting back by 2 recovers the plain level, now one volumeStep further per frame mixed.
      player.volume = scaledVolume >> 2;
      player.samplePos = index << 8;
      return offset;
   }

   /**
    * Backward counterpart of mixMonoDirectForwardRamp, mixing down to and including the boundary
    * sample.
    */
   private static final int mixMonoDirectBackwardRamp(byte[] samples, int[] buffer, int position, int offset, int volume, int volumeStep, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledVolume = volume << 2;
      int scaledStep = volumeStep << 2;
      int stop;
      if((stop = offset + index - (boundaryIndex - 1)) > end) {
         stop = end;
      }

      player.leftVolume += player.leftStep * (stop - offset);
      player.rightVolume += player.rightStep * (stop - offset);

      stop -= 3;
      while(offset < stop) {
         buffer[offset++] += samples[index--] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index--] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index--] * scaledVolume;
         scaledVolume += scaledStep;
         buffer[offset++] += samples[index--] * scaledVolume;
         scaledVolume += scaledStep;
      }

      stop += 3;
      while(offset < stop) {
         buffer[offset++] += samples[index--] * scaledVolume;
         scaledVolume += scaledStep;
      }

      player.volume = scaledVolume >> 2;
      player.samplePos = index << 8;
      return offset;
   }

   /**
    * Steady-level backward stereo mixer with the same frame counts and reads as
    * mixStereoInterpBackwardRamp but no level steps.
    */
   private static final int mixStereoInterpBackward(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int left, int right, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary + 256 - position + step) / step) > end) {
         interpEnd = end;
      }

      int index = offset << 1;
      int interpLimit = interpEnd << 1;
      while(index < interpLimit) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex - 1];
         int value = (sample << 8) + (samples[sampleIndex] - sample) * (position & 255);
         buffer[index++] += value * left >> 6;
         buffer[index++] += value * right >> 6;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = (index >> 1) + (boundary - position + step) / step) > end) {
         tailEnd = end;
      }

      int tailLimit = tailEnd << 1;
      while(index < tailLimit) {
         int value = (edgeSample << 8) + (samples[position >> 8] - edgeSample) * (position & 255);
         buffer[index++] += value * left >> 6;
         buffer[index++] += value * right >> 6;
         position += step;
      }

      player.samplePos = position;
      return index >> 1;
   }

   /**
    * Whole-sample backward stereo mixer; each sample goes to both slots of a frame, and the
    * unrolled loop stops 6 slots (three frames) early so four frames always fit.
    */
   private static final int mixStereoDirectBackward(int reserved, byte[] samples, int[] buffer, int position, int offset, int left, int right, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledLeft = left << 2;
      int scaledRight = right << 2;
      int stop;
      if((stop = offset + index - (boundaryIndex - 1)) > end) {
         stop = end;
      }

      int bufferIndex = offset << 1;
      int bufferStop = stop << 1;
      bufferStop -= 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
      }

      bufferStop += 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
      }

      player.samplePos = index << 8;
      return bufferIndex >> 1;
   }

   /**
    * Starts a linear ramp to target at pan over duration frames; duration 0 jumps at once through
    * setTarget.
    */
   final synchronized void rampTo(int duration, int target, int pan) {
      if(duration == 0) {
         this.setTarget(target, pan);
      } else {
         int left = leftChannelVolume(target, pan);
         int right = rightChannelVolume(target, pan);
         // Only the channel levels are compared; when they already match, any ramp stops and
         // volume, target and pan are left unchanged.
         if(this.leftVolume == left && this.rightVolume == right) {
            this.remaining = 0;
         } else {
            // maxDelta becomes the largest absolute change among volume, left and right.
            int maxDelta = target - this.volume;
            if(this.volume - target > maxDelta) {
               maxDelta = this.volume - target;
            }

            if(left - this.leftVolume > maxDelta) {
               maxDelta = left - this.leftVolume;
            }

            if(this.leftVolume - left > maxDelta) {
               maxDelta = this.leftVolume - left;
            }

            if(right - this.rightVolume > maxDelta) {
               maxDelta = right - this.rightVolume;
            }

            if(this.rightVolume - right > maxDelta) {
               maxDelta = this.rightVolume - right;
            }

            // Capping duration at the largest change keeps that level's step at magnitude 1 or
            // more; e.g. 0 to 64 over 1000 frames becomes 64 frames at step 1. Smaller deltas may
            // truncate or leave a remainder, which advanceTowardTarget walks off at ±1 per frame.
            if(duration > maxDelta) {
               duration = maxDelta;
            }

            this.remaining = duration;
            this.targetVolume = target;
            this.pan = pan;
            this.volumeStep = (target - this.volume) / duration;
            this.leftStep = (left - this.leftVolume) / duration;
            this.rightStep = (right - this.rightVolume) / duration;
         }
      }
   }

   /**
    * Negative loops without end, 0 disables looping, positive is the number of passes, counted per
    * wrap or reflection.
    */
   final synchronized void setLoopCount(int loopCount) {
      this.loopCount = loopCount;
   }

   /**
    * Ramps the level over duration frames while keeping the current pan.
    */
   final synchronized void setVolume(int duration, int volume) {
      this.rampTo(duration, volume, this.getPan());
   }

   /**
    * True once the position is outside the sample, including the -1 and length values a finished
    * voice is pinned to.
    */
   final boolean isAtEnd() {
      return this.samplePos < 0 || this.samplePos >= ((SampleData)this.source).data.length << 8;
   }

   /**
    * Forward whole-sample stereo mixer with fixed levels, scaled by 4 as in the mono direct
    * mixers.
    */
   private static final int mixStereoDirectForward(int reserved, byte[] samples, int[] buffer, int position, int offset, int left, int right, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledLeft = left << 2;
      int scaledRight = right << 2;
      int stop;
      if((stop = offset + boundaryIndex - index) > end) {
         stop = end;
      }

      int bufferIndex = offset << 1;
      int bufferStop = stop << 1;
      bufferStop -= 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
      }

      bufferStop += 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         buffer[bufferIndex++] += sample * scaledRight;
      }

      player.samplePos = index << 8;
      return bufferIndex >> 1;
   }

   /**
    * Steady-level backward mono mixer, reading the same sample pairs as the backward stereo
    * mixers.
    */
   private static final int mixMonoInterpBackward(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int volume, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary + 256 - position + step) / step) > end) {
         interpEnd = end;
      }

      while(offset < interpEnd) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex - 1];
         buffer[offset++] += ((sample << 8) + (samples[sampleIndex] - sample) * (position & 255)) * volume >> 6;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = offset + (boundary - position + step) / step) > end) {
         tailEnd = end;
      }

      while(offset < tailEnd) {
         buffer[offset++] += ((edgeSample << 8) + (samples[position >> 8] - edgeSample) * (position & 255)) * volume >> 6;
         position += step;
      }

      player.samplePos = position;
      return offset;
   }

   // Left channel level for a volume and pan.
   private static final int leftChannelVolume(int volume, int pan) {
      // Left weight is sqrt((16384 - pan) / 8192), rounded; e.g. volume 1000 gives 1414 at pan 0
      // and 1000 at pan 8192. A negative pan gives the volume unchanged.
      return pan < 0?volume:(int)(volume * Math.sqrt((16384 - pan) * 0.0001220703125) + 0.5);
   }

   /**
    * Ramped direct stereo mixer; mono volume is advanced up front by its step times the frames to
    * mix, and left and right, kept scaled by 4, step once per frame.
    */
   private static final int mixStereoDirectForwardRamp(int reserved, byte[] samples, int[] buffer, int position, int offset, int left, int right, int leftStep, int rightStep, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledLeft = left << 2;
      int scaledRight = right << 2;
      int scaledLeftStep = leftStep << 2;
      int scaledRightStep = rightStep << 2;
      int stop;
      if((stop = offset + boundaryIndex - index) > end) {
         stop = end;
      }

      player.volume += player.volumeStep * (stop - offset);
      int bufferIndex = offset << 1;
      int bufferStop = stop << 1;
      bufferStop -= 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
      }

      bufferStop += 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index++];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
      }

      player.leftVolume = scaledLeft >> 2;
      player.rightVolume = scaledRight >> 2;
      player.samplePos = index << 8;
      return bufferIndex >> 1;
   }

   /**
    * Adds length frames of this voice into buffer from frame offset, with two slots per frame in
    * stereo. It mixes in stretches that each end at a loop edge or the sample edge, wrapping or
    * reflecting samplePos between them; each segment call returns the next free frame, and the
    * loops return once a stretch stops short of its boundary because the buffer is full.
    */
   final synchronized void fillSamples(int[] buffer, int offset, int length) {
      // A silent voice with no ramp is only advanced, not mixed.
      if(this.targetVolume == 0 && this.remaining == 0) {
         this.skip(length);
         return;
      }

      SampleData sound = (SampleData)this.source;
      int loopStartPos = this.loopStart << 8;
      int loopEndPos = this.loopEnd << 8;
      int sampleEnd = sound.data.length << 8;
      int loopLength = loopEndPos - loopStartPos;
      if(loopLength <= 0) {
         this.loopCount = 0;
      }

      int bufferPos = offset;
      int bufferEnd = length + offset;
      if(this.samplePos < 0) {
         if(this.rate <= 0) {
            this.clearRamp();
            this.unlink(127);
            return;
         }

         this.samplePos = 0;
      }

      if(this.samplePos >= sampleEnd) {
         if(this.rate >= 0) {
            this.clearRamp();
            this.unlink(127);
            return;
         }

         this.samplePos = sampleEnd - 1;
      }

      // Negative loopCount loops forever, so each branch leaves only when a stretch ends inside
      // the loop.
      if(this.loopCount < 0) {
         if(this.pingPong) {
            if(this.rate < 0) {
               // Backward ping-pong passes use the loop's first sample as edge, because reflection
               // replays that sample next.
               bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopStart]);
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
               this.rate = -this.rate;
            }

            while(true) {
               // Forward ping-pong passes use the loop's last sample as edge, since reflection at
               // loopEnd repeats it.
               bufferPos = this.mixSegmentForward(buffer, bufferPos, loopEndPos, bufferEnd, sound.data[this.loopEnd - 1]);
               if(this.samplePos < loopEndPos) {
                  return;
               }

               this.samplePos = loopEndPos + loopEndPos - 1 - this.samplePos;
               this.rate = -this.rate;
               bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopStart]);
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
               this.rate = -this.rate;
            }
         }

         if(this.rate < 0) {
            while(true) {
               // Plain backward looping jumps from loopStart to the loop's end, so the edge is the
               // last loop sample, heard after the wrap.
               bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopEnd - 1]);
               if(this.samplePos >= loopStartPos) {
                  return;
               }

               this.samplePos = loopEndPos - 1 - (loopEndPos - 1 - this.samplePos) % loopLength;
            }
         }

         while(true) {
            // Plain forward looping wraps to loopStart, so that sample is the edge.
            bufferPos = this.mixSegmentForward(buffer, bufferPos, loopEndPos, bufferEnd, sound.data[this.loopStart]);
            if(this.samplePos < loopEndPos) {
               return;
            }

            this.samplePos = loopStartPos + (this.samplePos - loopStartPos) % loopLength;
         }
      }

      looping: {
         if(this.loopCount > 0) {
            if(this.pingPong) {
               if(this.rate < 0) {
                  bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopStart]);
                  if(this.samplePos >= loopStartPos) {
                     return;
                  }

                  this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
                  this.rate = -this.rate;
                  // Running out of passes here leaves the loop moving forward, and the voice plays
                  // on toward the end.
                  if(--this.loopCount == 0) {
                     break looping;
                  }
               }

               do {
                  bufferPos = this.mixSegmentForward(buffer, bufferPos, loopEndPos, bufferEnd, sound.data[this.loopEnd - 1]);
                  if(this.samplePos < loopEndPos) {
                     return;
                  }

                  this.samplePos = loopEndPos + loopEndPos - 1 - this.samplePos;
                  this.rate = -this.rate;
                  if(--this.loopCount == 0) {
                     break;
                  }

                  bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopStart]);
                  if(this.samplePos >= loopStartPos) {
                     return;
                  }

                  this.samplePos = loopStartPos + loopStartPos - 1 - this.samplePos;
                  this.rate = -this.rate;
               } while(--this.loopCount != 0);
            } else if(this.rate < 0) {
               while(true) {
                  bufferPos = this.mixSegment(buffer, bufferPos, loopStartPos, bufferEnd, sound.data[this.loopEnd - 1]);
                  if(this.samplePos >= loopStartPos) {
                     return;
                  }

                  // As in skip, an overshoot of several loop lengths is wrapped by whole lengths,
                  // spending that many passes; the last pass leaves the position below loopStart
                  // so the voice plays out toward the start.
                  int loops = (loopEndPos - 1 - this.samplePos) / loopLength;
                  if(loops >= this.loopCount) {
                     this.samplePos += loopLength * this.loopCount;
                     this.loopCount = 0;
                     break;
                  }

                  this.samplePos += loopLength * loops;
                  this.loopCount -= loops;
               }
            } else {
               while(true) {
                  bufferPos = this.mixSegmentForward(buffer, bufferPos, loopEndPos, bufferEnd, sound.data[this.loopStart]);
                  if(this.samplePos < loopEndPos) {
                     return;
                  }

                  int loops = (this.samplePos - loopStartPos) / loopLength;
                  if(loops >= this.loopCount) {
                     this.samplePos -= loopLength * this.loopCount;
                     this.loopCount = 0;
                     break;
                  }

                  this.samplePos -= loopLength * loops;
                  this.loopCount -= loops;
               }
            }
         }
      }

      // Final stretch to the sample edge, blending toward 0 past the data; a voice that crosses
      // the edge is pinned and unlinked.
      if(this.rate < 0) {
         this.mixSegment(buffer, bufferPos, 0, bufferEnd, 0);
         if(this.samplePos < 0) {
            this.samplePos = -1;
            this.clearRamp();
            this.unlink(127);
         }
      } else {
         this.mixSegmentForward(buffer, bufferPos, sampleEnd, bufferEnd, 0);
         if(this.samplePos >= sampleEnd) {
            this.samplePos = sampleEnd;
            this.clearRamp();
            this.unlink(127);
         }
      }
   }

   /**
    * Sets all three levels straight from targetVolume and pan, with no ramp.
    */
   private final void snapToTarget() {
      this.volume = this.targetVolume;
      this.leftVolume = leftChannelVolume(this.targetVolume, this.pan);
      this.rightVolume = rightChannelVolume(this.targetVolume, this.pan);
   }

   /**
    * Ends any ramp at its target; a pending fade-out lands on 0. Used when a voice stops at the
    * sample edge.
    */
   private final void clearRamp() {
      if(this.remaining != 0) {
         if(this.targetVolume == Integer.MIN_VALUE) {
            this.targetVolume = 0;
         }

         this.remaining = 0;
         this.snapToTarget();
      }
   }

   final AudioNode getFirst() {
      return null;
   }

   /**
    * Hides the fade-out marker, reporting 0.
    */
   final synchronized int getTarget() {
      return this.targetVolume == Integer.MIN_VALUE?0:this.targetVolume;
   }

   /**
    * Sets the level at once while keeping the current pan.
    */
   private final synchronized void setTargetVolume(int volume) {
      this.setTarget(volume, this.getPan());
   }

   /**
    * Starts at the first sample with levels already at volume and no ramp; loop settings come from
    * the sample, and loopCount starts at 0, so there is no looping until setLoopCount.
    */
   private SamplePlayer(SampleData sample, int rate, int volume, int pan) {
      this.source = sample;
      this.loopStart = sample.loopStart;
      this.loopEnd = sample.loopEnd;
      this.pingPong = sample.pingPong;
      this.rate = rate;
      this.targetVolume = volume;
      this.pan = pan;
      this.samplePos = 0;
      this.snapToTarget();
   }

   /**
    * Gives null for a sample with null or empty data, so every player has at least one sample to
    * read.
    */
   static final SamplePlayer create(SampleData sample, int rate, int volume, int pan) {
      return sample.data != null && sample.data.length != 0?new SamplePlayer(sample, rate, volume, pan):null;
   }

   /**
    * Changes pan at once, keeping the target level; this also cancels any ramp.
    */
   final synchronized void setPan(int pan) {
      this.setTarget(this.getTarget(), pan);
   }

   /**
    * Sets the target to volume << 6 at once, e.g. 4 becomes 256.
    */
   final synchronized void setShifted(int volume) {
      this.setTarget(volume << 6, this.getPan());
   }

   /**
    * Estimates a level from 0 to 255: volume * 3 >> 6, e.g. 1024 gives 48. Without looping it
    * shrinks with progress, halfway through giving 24; a finite loop reduces it by the share of
    * the sample before loopStart; an endless loop keeps it whole.
    */
   final int getMaxLevel() {
      int scaled = this.volume * 3 >> 6;
      // Absolute value without branching, as in setDirection.
      int level = (scaled ^ scaled >> 31) + (scaled >>> 31);
      if(this.loopCount == 0) {
         // The long cast keeps level * samplePos from overflowing int for long samples.
         level -= (int)((long)level * this.samplePos / (((SampleData)this.source).data.length << 8));
      } else if(this.loopCount >= 0) {
         level -= level * this.loopStart / ((SampleData)this.source).data.length;
      }

      return level > 255?255:level;
   }

   private static final int mixMonoInterpForward(int reserved, int padding, byte[] samples, int[] buffer, int position, int offset, int volume, int spare, int end, int boundary, SamplePlayer player, int step, int edgeSample) {
      int interpEnd;
      if(step == 0 || (interpEnd = offset + (boundary - position + step - 257) / step) > end) {
         interpEnd = end;
      }

      while(offset < interpEnd) {
         int sampleIndex = position >> 8;
         byte sample = samples[sampleIndex];
         buffer[offset++] += ((sample << 8) + (samples[sampleIndex + 1] - sample) * (position & 255)) * volume >> 6;
         position += step;
      }

      int tailEnd;
      if(step == 0 || (tailEnd = offset + (boundary - position + step - 1) / step) > end) {
         tailEnd = end;
      }

      while(offset < tailEnd) {
         byte sample = samples[position >> 8];
         buffer[offset++] += ((sample << 8) + (edgeSample - sample) * (position & 255)) * volume >> 6;
         position += step;
      }

      player.samplePos = position;
      return offset;
   }

   /**
    * Ramped direct backward stereo mixer, mirroring mixStereoDirectForwardRamp while reading down
    * to and including the boundary sample.
    */
   private static final int mixStereoDirectBackwardRamp(int reserved, byte[] samples, int[] buffer, int position, int offset, int left, int right, int leftStep, int rightStep, int spare, int end, int boundary, SamplePlayer player) {
      int index = position >> 8;
      int boundaryIndex = boundary >> 8;
      int scaledLeft = left << 2;
      int scaledRight = right << 2;
      int scaledLeftStep = leftStep << 2;
      int scaledRightStep = rightStep << 2;
      int stop;
      if((stop = offset + index - (boundaryIndex - 1)) > end) {
         stop = end;
      }

      player.volume += player.volumeStep * (stop - offset);
      int bufferIndex = offset << 1;
      int bufferStop = stop << 1;
      bufferStop -= 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
         sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
      }

      bufferStop += 6;
      while(bufferIndex < bufferStop) {
         byte sample = samples[index--];
         buffer[bufferIndex++] += sample * scaledLeft;
         scaledLeft += scaledLeftStep;
         buffer[bufferIndex++] += sample * scaledRight;
         scaledRight += scaledRightStep;
      }

      player.leftVolume = scaledLeft >> 2;
      player.rightVolume = scaledRight >> 2;
      player.samplePos = index << 8;
      return bufferIndex >> 1;
   }

   /**
    * Clamps to the range -1 to the sample length in 1/256ths; those two ends are what fillSamples
    * and skip treat as finished for backward and forward play.
    */
   final synchronized void setSamplePos(int position) {
      int sampleEnd = ((SampleData)this.source).data.length << 8;
      if(position < -1) {
         position = -1;
      }

      if(position > sampleEnd) {
         position = sampleEnd;
      }

      this.samplePos = position;
   }

   /**
    * Speed without direction.
    */
   final synchronized int getRate() {
      return this.rate < 0?-this.rate:this.rate;
   }

   /**
    * Keeps the current direction, e.g. with rate -256, setRate(512) stores -512.
    */
   final synchronized void setRate(int rate) {
      if(this.rate < 0) {
         this.rate = -rate;
      } else {
         this.rate = rate;
      }

   }

   /**
    * Ramps all levels to 0 over duration frames and then unlinks; duration 0 or channels already
    * at 0 stop the voice at once.
    */
   final synchronized void fadeOut(int duration) {
      if(duration == 0) {
         this.setTargetVolume(0);
         this.unlink(127);
      } else if(this.leftVolume == 0 && this.rightVolume == 0) {
         this.remaining = 0;
         this.targetVolume = 0;
         this.volume = 0;
         this.unlink(127);
      } else {
         // maxLevel is the largest absolute level; capping duration at it makes the loudest level
         // fall by at least 1 per frame.
         int maxLevel = -this.volume;
         if(this.volume > maxLevel) {
            maxLevel = this.volume;
         }

         if(-this.leftVolume > maxLevel) {
            maxLevel = -this.leftVolume;
         }

         if(this.leftVolume > maxLevel) {
            maxLevel = this.leftVolume;
         }

         if(-this.rightVolume > maxLevel) {
            maxLevel = -this.rightVolume;
         }

         if(this.rightVolume > maxLevel) {
            maxLevel = this.rightVolume;
         }

         if(duration > maxLevel) {
            duration = maxLevel;
         }

         this.remaining = duration;
         // The marker makes advanceTowardTarget and skip unlink the voice at silence, and makes
         // clearRamp land on 0.
         this.targetVolume = Integer.MIN_VALUE;
         // Truncating division can leave levels short of 0; advanceTowardTarget finishes them at 1
         // per frame, e.g. left 100 over 64 frames steps by -1 and leaves 36.
         this.volumeStep = -this.volume / duration;
         this.leftStep = -this.leftVolume / duration;
         this.rightStep = -this.rightVolume / duration;
      }
   }
}
