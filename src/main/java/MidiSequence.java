/**
 * Turns a compact, column-oriented song encoding into a standard MIDI file held in data, and can
 * then scan that file to record which keys each program plays. The private constructor is reached
 * through load and makes two passes. The first pass counts events by kind to size the output and
 * to locate each data column. The second rebuilds every track, using running status and
 * delta-decoded values. decode walks the result through SequenceReader and fills cache with one
 * Track per program, and reset drops the cache so that the next decode rebuilds it.
 */
final class MidiSequence extends ListNode {

	/**
	 * Standard MIDI file bytes written by the constructor and read back by decode.
	 */
	byte[] data;
	/**
	 * Per-program Tracks built by decode; it stays null until decode runs and again after reset,
	 * and a non-null value means decoding is already done.
	 */
	NodeCache cache;

	final void decode() {
		try {
			if (this.cache != null) {
				return;
			}

			this.cache =
				new NodeCache(16);

			// banks packs each channel's bank select with the MSB in bits 14-20 and the LSB in
			// bits 7-13; programs holds bank plus program number, so each bank and program pair
			// gets its own cache key.
			int[] banks = new int[16];

			int[] programs = new int[16];

			// channel 10 (index 9) is the percussion channel
			programs[9] = 128;
			// 128 is a bank LSB of 1 in this packing, so percussion starts apart from melodic
			// programs 0 to 127.
			banks[9] = 128;

			SequenceReader reader =
				new SequenceReader(data);

			int trackCount = reader.getTrackCount();

			// Advances and saves each track once before merging, the same advance-then-save pair
			// that follows every handled event.
			for (int trackIdx = 0; trackIdx < trackCount; ++trackIdx) {
				reader.restoreTrackPosition(trackIdx);
				reader.advanceTrack(trackIdx);
				reader.saveTrackPosition(trackIdx);
			}

			// Merges tracks by time: it takes the track with the earliest tick, handles that
			// track's events while they stay at that tick, then chooses again.
			while (true) {
				int track = reader.findEarliestTrack();
				int tick = reader.ticks[track];
				while (true) {
					try {
						if (reader.ticks[track] != tick) {
							break;
						}

						reader.restoreTrackPosition(track);
						int event = reader.readEvent(track);
						// A result of 1 marks the end of this track; decode returns only once
						// allTracksEnded reports true.
						if (event == 1) {
							reader.resetPosition();
							reader.saveTrackPosition(track);
							if (reader.allTracksEnded()) {
								return;
							}

							break;
						}

						// The event packs the status in bits 0-7, the first data byte in bits 8-15
						// and the second in bits 16-23; 176, 192 and 144 are control change,
						// program change and note on.
						int type = event & 240;
						int channel;
						if (type == 176) {
							channel = event & 15;
							int controller = event >> 8 & 127;
							int value = event >> 16 & 127;
							// bank select MSB
							if (controller == 0) {
								// Example: an MSB of 2 puts 2 << 14 = 32768 into bits 14-20 and
								// leaves the LSB bits untouched.
								banks[channel] = (banks[channel] & ~2080768) + (value << 14);
							}

							// bank select LSB
							if (controller == 32) {
								banks[channel] = (banks[channel] & -16257) + (value << 7);
							}
						}

						if (type == 192) {
							channel = event & 15;
							// Example: a bank LSB of 1 (128) with program 5 gives key 133.
							programs[channel] = banks[channel] + (event >> 8 & 127);
						}

						if (type == 144) {
							channel = event & 15;
							int key = event >> 8 & 127;
							// A note on with velocity 0 is skipped, so only sounding notes mark
							// keys.
							if ((event >> 16 & 127) > 0) {
								int program = programs[channel];
								Track notes = (Track)this.cache.get(program, 120);
								if (notes == null) {
									notes = new Track(new byte[128]);
									this.cache.put(-12680, program, notes);
								}

								// Marks the key in that program's 128-entry table; a repeated note
								// just sets the same entry again.
								notes.keys[key] = 1;
							}
						}

						reader.advanceTrack(track);
						reader.saveTrackPosition(track);
					} catch (RuntimeException e) {
						throw e;
					}
				}
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Clears the cache so that the next decode call rebuilds it from data.
	 */
	final void reset() {
		this.cache = null;
	}

	static final MidiSequence load(Archive archive, int group, int file) {
		// The archive call takes file before group; a missing file makes load return null instead
		// of a MidiSequence.
		byte[] bytes = archive.getFile(true, file, group);

		try {
			if (bytes == null) {
				return null;
			}
		} catch (RuntimeException e) {
			throw e;
		}

		return new MidiSequence(new BitReader(bytes));
	}

	private MidiSequence(BitReader source) {
		// The last three bytes hold the track count and the time division, and everything before
		// them is the encoded song.
		source.position = source.bytes.length - 3;
		int trackCount = source.readUnsignedByte(255);
		int division = source.readUnsignedShort(-14795);
		// 14 bytes cover the MThd chunk. Each track adds 10: MTrk, its 4-byte length and the 2F 00
		// of the end event, whose FF is counted in the loop as a status byte.
		int outputSize = 14 + trackCount * 10;
		source.position = 0;
		int tempoCount = 0;
		int controllerCount = 0;
		int noteOnCount = 0;
		int noteOffCount = 0;
		int pitchBendCount = 0;
		int channelPressureCount = 0;
		int polyPressureCount = 0;
		int programChangeCount = 0;

		// count the events of each kind to size the output
		for (int track = 0; track < trackCount; ++track) {
			int lastOpcode = -1;

			while (true) {
				int opcode = source.readUnsignedByte(255);

				try {
					// A status byte is needed when the full opcode differs from the previous kind.
					// The high nibble is a channel XOR, so a nonzero nibble also forces a status
					// byte. Example: after a note on (0), opcode 0 reuses running status but 0x30
					// does not.
					if (opcode != lastOpcode || opcode == 7) {
						++outputSize;
					}
				} catch (RuntimeException e) {
					throw e;
				}

				lastOpcode = opcode & 15;

				try {
					if (opcode == 7) {
						break;
					}

					// Tempo is 23, and its low nibble 7 is saved as lastOpcode, so a tempo event
					// always counts a status byte and forces one on the next event.
					if (opcode == 23) {
						++tempoCount;
						continue;
					}

					if (lastOpcode == 0) {
						++noteOnCount;
						continue;
					}

					if (lastOpcode == 1) {
						++noteOffCount;
						continue;
					}

					if (lastOpcode == 2) {
						++controllerCount;
						continue;
					}

					if (lastOpcode == 3) {
						++pitchBendCount;
						continue;
					}

					if (lastOpcode == 4) {
						++channelPressureCount;
						continue;
					}

					if (lastOpcode == 5) {
						++polyPressureCount;
						continue;
					}

					if (lastOpcode == 6) {
						++programChangeCount;
						continue;
					}
				} catch (RuntimeException e) {
					throw e;
				}

				// Any opcode not matched above throws.
				throw new RuntimeException();
			}
		}

		// A tempo event adds 5 bytes (51 03 and three data bytes), messages with two data bytes
		// add 2, and channel pressure and program change add 1; status bytes were already counted.
		outputSize += tempoCount * 5 + (noteOnCount + noteOffCount + controllerCount + pitchBendCount + polyPressureCount) * 2 + channelPressureCount + programChangeCount;
		int deltaStart = source.position;
		// Every event, end-of-track events included, has one variable-length delta time, and the
		// deltas follow the opcode stream as one block.
		int eventCount = trackCount + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchBendCount + channelPressureCount + polyPressureCount + programChangeCount;

		for (int i = 0; i < eventCount; ++i) {
			source.readVarInt(0);
		}

		// Deltas are written one per event, and the size counts them at their encoded length in
		// the source.
		outputSize += source.position - deltaStart;
		int controllerStart = source.position;
		int modulationCount = 0;
		int modulationLsbCount = 0;
		int volumeCount = 0;
		int volumeLsbCount = 0;
		int panCount = 0;
		int panLsbCount = 0;
		int nrpnMsbCount = 0;
		int nrpnLsbCount = 0;
		int rpnMsbCount = 0;
		int rpnLsbCount = 0;
		int switchCount = 0;
		int otherControllerCount = 0;
		int controller = 0;

		// Sorts each controller into its value column; this runs after the size sum, so bank
		// selects only widen the program column, their bytes having already been counted as
		// controllers.
		for (int i = 0; i < controllerCount; ++i) {
			// Controller numbers are delta-coded modulo 128 as (previous + byte) & 127, so 7
			// followed by 3 gives 10 and 7 followed by 122 gives 1.
			controller = controller + source.readUnsignedByte(255) & 127;

			try {
				if (controller != 0 && controller != 32) {
					if (controller == 1) {
						++modulationCount;
						continue;
					}

					if (controller == 33) {
						++modulationLsbCount;
						continue;
					}

					if (controller == 7) {
						++volumeCount;
						continue;
					}

					if (controller == 39) {
						++volumeLsbCount;
						continue;
					}

					if (controller == 10) {
						++panCount;
						continue;
					}

					if (controller == 42) {
						++panLsbCount;
						continue;
					}

					if (controller == 99) {
						++nrpnMsbCount;
						continue;
					}

					if (controller == 98) {
						++nrpnLsbCount;
						continue;
					}

					if (controller == 101) {
						++rpnMsbCount;
						continue;
					}

					if (controller == 100) {
						++rpnLsbCount;
						continue;
					}

					if (controller == 64 || controller == 65 || controller == 120 || controller == 121 || controller == 123) {
						++switchCount;
						continue;
					}

					++otherControllerCount;
					continue;
				}

				// bank select values are stored with the program changes
				++programChangeCount;
			} catch (RuntimeException e) {
				throw e;
			}
		}

		// The opcodes start at byte 0, and the columns below follow in this fixed order, each
		// sized by its count; the order is part of the encoding, and moving one column misaligns
		// every column after it.
		int opcodeOffset = 0;
		int switchOffset = source.position;
		source.position += switchCount;
		int polyPressureOffset = source.position;
		source.position += polyPressureCount;
		int channelPressureOffset = source.position;
		source.position += channelPressureCount;
		int pitchBendHighOffset = source.position;
		source.position += pitchBendCount;
		int modulationOffset = source.position;
		source.position += modulationCount;
		int volumeOffset = source.position;
		source.position += volumeCount;
		int panOffset = source.position;
		source.position += panCount;
		int keyOffset = source.position;
		// One key column serves note on, note off and poly pressure, read in event order against a
		// single running key.
		source.position += noteOnCount + noteOffCount + polyPressureCount;
		int noteOnVelocityOffset = source.position;
		source.position += noteOnCount;
		int otherControllerOffset = source.position;
		source.position += otherControllerCount;
		int noteOffVelocityOffset = source.position;
		source.position += noteOffCount;
		int modulationLsbOffset = source.position;
		source.position += modulationLsbCount;
		int volumeLsbOffset = source.position;
		source.position += volumeLsbCount;
		int panLsbOffset = source.position;
		source.position += panLsbCount;
		int programOffset = source.position;
		source.position += programChangeCount;
		int pitchBendLowOffset = source.position;
		source.position += pitchBendCount;
		int nrpnMsbOffset = source.position;
		source.position += nrpnMsbCount;
		int nrpnLsbOffset = source.position;
		source.position += nrpnLsbCount;
		int rpnMsbOffset = source.position;
		source.position += rpnMsbCount;
		int rpnLsbOffset = source.position;
		source.position += rpnLsbCount;
		int tempoOffset = source.position;
		// Each tempo value takes three raw bytes.
		source.position += tempoCount * 3;
		this.data = new byte[outputSize];
		BitReader out = new BitReader(this.data);
		// "MThd" header with a length of 6
		out.writeInt((byte) -3, 1297377380);
		out.writeInt((byte) -3, 6);

		try {
			int format = 0;
			// Format 0 is used for a single track and format 1 for several.
			if (trackCount > 1) {
				format = 1;
			}

			out.writeShort((byte) 22, format);
			out.writeShort((byte) 22, trackCount);
			out.writeShort((byte) 22, division);
			// Rewinds to the deltas; every column is now read through its own offset.
			source.position = deltaStart;
			// These running values are declared outside the track loop, so they carry across track
			// boundaries.
			int channel = 0;
			int key = 0;
			int noteOnVelocity = 0;
			int noteOffVelocity = 0;
			int pitchBend = 0;
			int channelPressure = 0;
			int polyPressure = 0;
			int[] controllerValues = new int[128];
			// The counting pass left controller at its last number, so decoding restarts from 0 to
			// walk the same deltas from the same start.
			controller = 0;

			for (int track = 0; track < trackCount; ++track) {
				// "MTrk" chunk, its length is filled in at the end of the track
				out.writeInt((byte) -3, 1297379947);
				// Skips the 4 length bytes; writeLength receives the body size of the track once
				// its end is reached.
				out.position += 4;
				int trackStart = out.position;
				int lastOpcode = -1;

				while (true) {
					// Each event's delta time is written again as a variable-length number before
					// its message.
					out.writeVarInt(source.readVarInt(0), 102);
					int opcode = source.bytes[opcodeOffset++] & 255;
					// an end of track always gets its 0xFF: after a tempo change (23 & 15 == 7) it would not
					boolean statusChanged = opcode != lastOpcode || opcode == 7;
					lastOpcode = opcode & 15;

					if (opcode == 7) {
						if (statusChanged) {
							out.writeByte(122, 255);
						}

						// Writes the end-of-track meta event 2F 00 and passes writeLength the body
						// length counted from trackStart.
						out.writeByte(105, 47);
						out.writeByte(98, 0);
						out.writeLength(out.position - trackStart, (byte) -99);
						break;
					}

					// lastOpcode is at most 15 here, so statusChanged is always true for tempo.
					if (opcode == 23) {
						if (statusChanged) {
							out.writeByte(114, 255);
						}

						// Meta event 51 with length 3, followed by the tempo bytes copied raw.
						out.writeByte(125, 81);
						out.writeByte(127, 3);
						out.writeByte(100, source.bytes[tempoOffset++]);
						out.writeByte(124, source.bytes[tempoOffset++]);
						out.writeByte(111, source.bytes[tempoOffset++]);
						continue;
					}

					// The high nibble toggles bits of the running channel: at channel 2, opcode
					// 0x30 (48) gives 2 ^ 3 = 1.
					channel ^= opcode >> 4;
					if (lastOpcode == 0) {
						if (statusChanged) {
							out.writeByte(94, 144 + channel);
						}

						// Keys and velocities are signed byte deltas: key 60 with byte -2 gives
						// 58, and only the low 7 bits are written.
						key += source.bytes[keyOffset++];
						noteOnVelocity += source.bytes[noteOnVelocityOffset++];
						out.writeByte(101, key & 127);
						out.writeByte(102, noteOnVelocity & 127);
						continue;
					}

					if (lastOpcode == 1) {
						if (statusChanged) {
							out.writeByte(109, 128 + channel);
						}

						key += source.bytes[keyOffset++];
						noteOffVelocity += source.bytes[noteOffVelocityOffset++];
						out.writeByte(104, key & 127);
						out.writeByte(113, noteOffVelocity & 127);
						continue;
					}

					if (lastOpcode == 2) {
						if (statusChanged) {
							out.writeByte(104, 176 + channel);
						}

						// Takes the next controller number delta from the column that starts at
						// controllerStart, matching the counting pass.
						controller = controller + source.bytes[controllerStart++] & 127;
						out.writeByte(103, controller);
						int value;
						// The controller number selects the value column, mirroring the counts
						// above; bank selects 0 and 32 read from the program column.
						if (controller != 0 && controller != 32) {
							if (controller == 1) {
								value = source.bytes[modulationOffset++];
							} else if (controller == 33) {
								value = source.bytes[modulationLsbOffset++];
							} else if (controller == 7) {
								value = source.bytes[volumeOffset++];
							} else if (controller == 39) {
								value = source.bytes[volumeLsbOffset++];
							} else if (controller == 10) {
								value = source.bytes[panOffset++];
							} else if (controller == 42) {
								value = source.bytes[panLsbOffset++];
							} else if (controller == 99) {
								value = source.bytes[nrpnMsbOffset++];
							} else if (controller == 98) {
								value = source.bytes[nrpnLsbOffset++];
							} else if (controller == 101) {
								value = source.bytes[rpnMsbOffset++];
							} else if (controller == 100) {
								value = source.bytes[rpnLsbOffset++];
							} else if (controller == 64 || controller == 65 || controller == 120 || controller == 121 || controller == 123) {
								value = source.bytes[switchOffset++];
							} else {
								value = source.bytes[otherControllerOffset++];
							}
						} else {
							value = source.bytes[programOffset++];
						}

						// Values are deltas against the last value of the same controller number,
						// which all channels and tracks share.
						value += controllerValues[controller];
						controllerValues[controller] = value;
						out.writeByte(127, value & 127);
						continue;
					}

					if (lastOpcode == 3) {
						if (statusChanged) {
							out.writeByte(105, 224 + channel);
						}

						// Pitch bend is one 14-bit running value built from separate low and high
						// delta columns; 8192 is written as low 0, high 64.
						pitchBend = pitchBend + source.bytes[pitchBendLowOffset++] + (source.bytes[pitchBendHighOffset++] << 7);
						out.writeByte(122, pitchBend & 127);
						out.writeByte(116, pitchBend >> 7 & 127);
						continue;
					}

					if (lastOpcode == 4) {
						if (statusChanged) {
							out.writeByte(104, 208 + channel);
						}

						channelPressure += source.bytes[channelPressureOffset++];
						out.writeByte(112, channelPressure & 127);
						continue;
					}

					if (lastOpcode == 5) {
						if (statusChanged) {
							out.writeByte(108, 160 + channel);
						}

						key += source.bytes[keyOffset++];
						polyPressure += source.bytes[polyPressureOffset++];
						out.writeByte(112, key & 127);
						out.writeByte(103, polyPressure & 127);
						continue;
					}

					if (lastOpcode == 6) {
						if (statusChanged) {
							out.writeByte(111, 192 + channel);
						}

						// Program numbers are raw here, not delta-coded as bank select values are.
						out.writeByte(116, source.bytes[programOffset++]);
						continue;
					}

					// Unknown kinds throw, as they do in the counting pass.
					throw new RuntimeException();
				}
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
