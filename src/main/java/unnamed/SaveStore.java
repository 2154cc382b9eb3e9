/*
 * Keeps a quiz game's player profiles, progress, rankings, saved game and options in MIDP record
 * stores. The "index" store's record 1 holds a signed byte count followed by the profile names. A
 * profile at position p in that list owns record id p+1 in "cat" (three long totals), "gen" (ten
 * int slots) and "pers" (one int best score), so ids must stay contiguous in list order. "rank"
 * holds up to five (record id, score) pairs, "game" one saved game and "opt" the sound flag. Each
 * method opens, uses and closes its stores on its own, and swallows failures, returning null,
 * false or -1 instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

	/**
	 * Returns 0 on success, -2 when the exact (case-sensitive) name is already listed, and -1 when
	 * a store cannot be opened or a per-profile record cannot be added; only on 0 are the matching
	 * cat, gen and pers records appended, which keeps record ids aligned with list positions.
	 */
	public static byte registerProfile(String name) {
		int ret = 0;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("index", true);
		} catch (Exception ex) {
			ret = -1;
		}
		if (ret == 0) {
			try {
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(in);
				byte size = din.readByte();
				boolean nameExists = false;
				// Reads names only until a match is found; the bytes after a match are not needed
				// because a duplicate writes nothing back.
				for (int i = 0; i < size; i++) {
					if (!nameExists) {
						if (din.readUTF().equals(name)) {
							nameExists = true;
						}
					} else {
						break;
					}
				}
				din.close();
				in.close();
				if (!nameExists) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dout = new DataOutputStream(out);
					// The count is the first byte, so bumping it in place and appending one
					// writeUTF entry after the old bytes yields a valid list, for example
					// [2,"A","B"] becomes [3,"A","B","C"].
					data[0] = (byte) (size + 1);
					dout.write(data);
					dout.writeUTF(name);
					dout.close();
					out.close();
					data = out.toByteArray();
					rs.setRecord(1, data, 0, data.length);
				} else {
					ret = -2;
				}
			} catch (Exception ex) {
				// Reached when record 1 cannot be read, as in a store just created; a fresh list
				// with count 1 and this name is added, and in a new store it gets id 1.
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dout = new DataOutputStream(out);
					dout.write(1);
					dout.writeUTF(name);
					dout.close();
					out.close();
					byte[] data = out.toByteArray();
					rs.addRecord(data, 0, data.length);
				} catch (Exception ex2) {
				}
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
				rs = null;
			}
			// The cat and gen records are appended, so the new profile's id equals its position
			// plus one, as long as both stores hold exactly one record per earlier profile.
			if (ret == 0) {
				try {
					rs = RecordStore.openRecordStore("cat", true);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dout = new DataOutputStream(out);
					// Three zeroed long totals, 24 bytes, in the same order that loadTotals and
					// addTotals use.
					for (int i = 0; i < 3; i++) {
						dout.writeLong(0);
					}
					dout.close();
					out.close();
					byte[] data = out.toByteArray();
					rs.addRecord(data, 0, data.length);
					rs.closeRecordStore();
					rs = RecordStore.openRecordStore("gen", true);
					out = new ByteArrayOutputStream();
					dout = new DataOutputStream(out);
					// Ten slots set to -1, the value setSlot treats as empty.
					for (int i = 0; i < 10; i++) {
						dout.writeInt(-1);
					}
					dout.close();
					out.close();
					data = out.toByteArray();
					rs.addRecord(data, 0, data.length);
				} catch (Exception ex) {
					ret = -1;
				} finally {
					try {
						rs.closeRecordStore();
					} catch (Exception ex) {
					}
					rs = null;
				}
			}
		}
		// The initial best score of 0 means setPersonalRecord only accepts scores above 0.
		if (ret == 0) {
			try {
				rs = RecordStore.openRecordStore("pers", true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);
				dout.writeInt(0);
				dout.close();
				out.close();
				byte[] data = out.toByteArray();
				rs.addRecord(data, 0, data.length);
			} catch (Exception ex) {
				ret = -1;
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
				rs = null;
			}
		}
		return (byte) ret;
	}

	/**
	 * Takes the 0-based list position and returns true only when the score is strictly higher than
	 * the stored best, in which case it overwrites it; an equal score, a missing store or any
	 * failure returns false.
	 */
	public static boolean setPersonalRecord(int profile, int score) {
		RecordStore rsPers = null;
		profile++;
		boolean ret = false;
		try {
			rsPers = RecordStore.openRecordStore("pers", false);
			byte[] data = rsPers.getRecord(profile);
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(in);
			int oldScore = din.readInt();
			din.close();
			in.close();
			if (score > oldScore) {
				ret = true;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);
				dout.writeInt(score);
				dout.close();
				out.close();
				data = out.toByteArray();
				rsPers.setRecord(profile, data, 0, data.length);
			}
		} catch (Exception ex) {
		} finally {
			try {
				rsPers.closeRecordStore();
			} catch (Exception ex) {
			}
			rsPers = null;
		}
		return ret;
	}

	/**
	 * Removes the name at the 0-based position, shifts the per-profile records down to close the
	 * gap, and rewrites the ranking so that its ids still point at the same profiles; removing the
	 * last remaining profile deletes every profile store instead.
	 */
	public final void removeEntry(int profile) {
		RecordStore index = null;
		boolean empty = false;
		String[] entries = loadIndex();
		try {
			index = RecordStore.openRecordStore("index", false);
		} catch (Exception ex) {
		}
		if (index != null) {
			try {
				if (entries != null) {
					// The new count; the entry at profile is skipped when the names are written,
					// so it must be a valid position for the count to match the names written.
					int size = entries.length - 1;
					if (size > 0) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						DataOutputStream dout = new DataOutputStream(out);
						dout.writeByte(size);
						for (int i = 0; i < entries.length; i++) {
							if (i != profile) {
								dout.writeUTF(entries[i]);
							}
						}
						dout.close();
						out.close();
						byte[] data = out.toByteArray();
						index.setRecord(1, data, 0, data.length);
					} else {
						empty = true;
					}
				}
			} catch (Exception ex) {
			} finally {
				try {
					index.closeRecordStore();
				} catch (Exception ex) {
				}
				index = null;
			}
		}
		// With no profiles left, all stores, including the ranking, are dropped, so the next
		// registerProfile starts from empty stores.
		if (empty) {
			try {
				RecordStore.deleteRecordStore("index");
				RecordStore.deleteRecordStore("gen");
				RecordStore.deleteRecordStore("cat");
				RecordStore.deleteRecordStore("pers");
				RecordStore.deleteRecordStore("rank");
			} catch (Exception ex) {
			}
			return;
		}
		// decrease generation records
		try {
			// From here profile is a record id: records profile+1 to n move down one place, e.g.
			// with 3 records and position 0 removed, record 1 takes 2's data and 2 takes 3's, then
			// renumber keeps the first 2.
			profile++;
			RecordStore gen = RecordStore.openRecordStore("gen", false);
			int recordCount = gen.getNumRecords();
			for (int i = profile; i < recordCount; i++) {
				byte[] data = gen.getRecord(i + 1);
				gen.setRecord(i, data, 0, data.length);
			}
			// renumber also closes gen, so no separate close is needed here.
			renumber(gen, "gen", recordCount - 1);
			// decrease category records
			RecordStore cat = RecordStore.openRecordStore("cat", false);
			recordCount = cat.getNumRecords();
			for (int i = profile; i < recordCount; i++) {
				byte[] data = cat.getRecord(i + 1);
				cat.setRecord(i, data, 0, data.length);
			}
			renumber(cat, "cat", recordCount - 1);
		} catch (Exception ex) {
		}
		try {
			// decrease personal best scores
			RecordStore pers = RecordStore.openRecordStore("pers", false);
			int recordCount = pers.getNumRecords();
			for (int i = profile; i < recordCount; i++) {
				byte[] data = pers.getRecord(i + 1);
				pers.setRecord(i, data, 0, data.length);
			}
			renumber(pers, "pers", recordCount - 1);
		} catch (Exception ex) {
		}
		// fix ranking records
		RecordStore ranks = null;
		int[][] rankings = loadRanks();
		if (rankings != null) {
			int size = rankings.length;

			// Removes every ranking row of the deleted profile by shifting later rows up; i--
			// rechecks the row that moved into position i.
			for (int i = 0; i < size; i++) {
				if (rankings[i][0] == profile) {
					for (int j = i; j < size - 1; j++) {
						rankings[j] = rankings[j + 1];
					}
					i--;
					size--;
				}
			}
			if (size >= 0) { // a ranking left empty is written too
				try {
					int[][] nrankings = new int[size][2];

					for (int i = 0; i < nrankings.length; i++) {
						int p = rankings[i][0];
						// Ids above the removed one drop by one to follow the shifted records,
						// e.g. rows [(2,50),(1,40),(3,30)] after removing id 1 become
						// [(1,50),(2,30)].
						if (p > profile) {
							p--;
						}
						nrankings[i][0] = p;
						nrankings[i][1] = rankings[i][1];
					}
					ranks = RecordStore.openRecordStore("rank", false);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream dout = new DataOutputStream(out);
					dout.writeInt(nrankings.length);
					for (int i = 0; i < nrankings.length; i++) {
						dout.writeInt(nrankings[i][0]);
						dout.writeInt(nrankings[i][1]);
					}
					dout.close();
					out.close();
					byte[] data = out.toByteArray();
					if (rankings != null) {
						ranks.setRecord(1, data, 0, data.length);
					} else {
						ranks.addRecord(data, 0, data.length);
					}
				} catch (Exception ex) {
				} finally {
					try {
						ranks.closeRecordStore();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Writes the first count records of the store anew under the ids 1..count, as MIDP
	 * never gives a deleted record's id to a new one; closes the store.
	 */
	private static void renumber(RecordStore rs, String name, int count) throws Exception {
		byte[][] records = new byte[count][];
		for (int i = 0; i < count; i++) {
			records[i] = rs.getRecord(i + 1);
		}
		rs.closeRecordStore();
		RecordStore.deleteRecordStore(name);
		rs = RecordStore.openRecordStore(name, true);
		for (int i = 0; i < count; i++) {
			rs.addRecord(records[i], 0, records[i].length);
		}
		rs.closeRecordStore();
	}

	/**
	 * Failures, including a missing store, are ignored, so it can be called whether or not a save
	 * exists.
	 */
	public static void deleteGameSave() {
		try {
			RecordStore.deleteRecordStore("game");
		} catch (Exception ex) {
		}
	}

	public final void saveGame(QuizCanvas jMidlet) {
		RecordStore rsGame = null;
		try {
			// Deleting first leaves a new, empty store, so at most one saved game exists at a
			// time.
			deleteGameSave();
			rsGame = RecordStore.openRecordStore("game", true);
			// guarantees that the game will be saved only once
			if (rsGame.getNumRecords() == 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);
				dout.writeInt(jMidlet.profileIndex);
				byte subLevel = jMidlet.subLevel;
				byte level = jMidlet.level;
				// The stored position is one step before the current one: level 3 subLevel 0 is
				// saved as level 2 subLevel -1, and level 1 subLevel 0 keeps level 1 with subLevel
				// -1.
				subLevel--;
				if (subLevel < 0) {
					level--;
					if (level == 0) {
						level = 1;
					}
				}
				dout.writeByte(level);
				dout.writeByte(subLevel);
				// writeShort keeps only the low 16 bits of score; loadGame reads it back with
				// readShort.
				dout.writeShort(jMidlet.score);
				dout.writeInt(jMidlet.pointsA);
				dout.writeInt(jMidlet.pointsB);
				dout.writeInt(jMidlet.pointsC);
				dout.writeBoolean(jMidlet.spareFailure);
				dout.close();
				out.close();
				byte[] data = out.toByteArray();
				rsGame.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
		} finally {
			try {
				rsGame.closeRecordStore();
			} catch (Exception ex) {
			}
			rsGame = null;
		}
	}

	/**
	 * Fields must be read in the exact order saveGame writes them; returns false when no save
	 * exists (getRecord(1) throws on the empty store) or reading fails, though fields read before
	 * a failure stay assigned.
	 */
	public final boolean loadGame(QuizCanvas jMidlet) {
		boolean success = false;
		RecordStore rsGame = null;
		try {
			rsGame = RecordStore.openRecordStore("game", true);
			byte[] data = rsGame.getRecord(1);
			if (data != null) {
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(in);
				jMidlet.profileIndex = din.readInt();
				// Needs a readable index list; a missing list makes this line throw and the load
				// reports false.
				jMidlet.profileName = loadIndex()[jMidlet.profileIndex];
				jMidlet.level = din.readByte();
				jMidlet.subLevel = din.readByte();
				jMidlet.score = din.readShort();
				jMidlet.pointsA = din.readInt();
				jMidlet.pointsB = din.readInt();
				jMidlet.pointsC = din.readInt();
				jMidlet.spareFailure = din.readBoolean();
				din.close();
				in.close();
				success = true;
			}
		} catch (Exception ex) {
		} finally {
			try {
				rsGame.closeRecordStore();
			} catch (Exception ex) {
			}
			rsGame = null;
		}
		return success;
	}

	/**
	 * Takes a 0-based profile position, stores it as its record id, and inserts the score into a
	 * table of at most five rows sorted from highest to lowest; returns true only when the score
	 * lands in first place or starts a new table.
	 */
	public final boolean recordScore(int index, int score) {
		boolean isNewRecord = false;
		index++;
		int[][] newRanks = null;
		int[][] ranks = loadRanks();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("rank", true);
		} catch (Exception ex) {
		}
		if (rs != null) {
			if (ranks == null) {
				newRanks = new int[1][2];
				newRanks[0][0] = index;
				newRanks[0][1] = score;
				isNewRecord = true;
			} else {
				// A full table is reused, so the last row is pushed out by the shift; a shorter
				// one gets an extra row scored Integer.MIN_VALUE that any higher score replaces.
				if (ranks.length == 5) {
					newRanks = ranks;
				} else {
					newRanks = new int[ranks.length + 1][2];
					for (int i = 0; i < ranks.length; i++) {
						newRanks[i] = ranks[i];
					}
					newRanks[ranks.length][0] = 0;
					newRanks[ranks.length][1] = Integer.MIN_VALUE;
				}
				// Inserts before the first strictly lower score, so ties rank below older entries;
				// e.g. [(1,90),(2,50)] with score 70 for id 3 becomes [(1,90),(3,70),(2,50)] and
				// returns false.
				for (int i = 0; i < newRanks.length; i++) {
					if (score > newRanks[i][1]) {
						if (i == 0) {
							isNewRecord = true;
						}
						// Values are copied field by field, so rows shared with ranks are
						// overwritten rather than re-linked.
						for (int j = newRanks.length - 1; j > i; j--) {
							newRanks[j][0] = newRanks[j - 1][0];
							newRanks[j][1] = newRanks[j - 1][1];
						}
						newRanks[i][0] = index;
						newRanks[i][1] = score;
						break;
					}
				}
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);
				dout.writeInt(newRanks.length);
				for (int i = 0; i < newRanks.length; i++) {
					dout.writeInt(newRanks[i][0]);
					dout.writeInt(newRanks[i][1]);
				}
				dout.close();
				out.close();
				byte[] data = out.toByteArray();
				// With no readable table the record is added, which gives it id 1 only in a store
				// that held no records before.
				if (ranks != null) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} catch (Exception ex) {
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
				rs = null;
			}
		}
		return isNewRecord;
	}

	/**
	 * Returns the (record id, score) rows, or null when the store or its record 1 is missing or
	 * unreadable.
	 */
	public static int[][] loadRanks() {
		int[][] ranks = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("rank", false);
		} catch (Exception ex) {
		}
		if (rs != null) {
			try {
				byte[] data = rs.getRecord(1);
				if (data != null) {
					ByteArrayInputStream in = new ByteArrayInputStream(data);
					DataInputStream din = new DataInputStream(in);
					ranks = new int[din.readInt()][2];
					for (int i = 0; i < ranks.length; i++) {
						// index
						ranks[i][0] = din.readInt();
						// score
						ranks[i][1] = din.readInt();
					}
					din.close();
					in.close();
				}
			} catch (Exception ex) {
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
				rs = null;
			}
		}
		return ranks;
	}

	/**
	 * Takes a record id, not a list position, and returns the three totals, or null when the
	 * record is missing or unreadable.
	 */
	public static long[] loadTotals(int profile) {
		long[] totals = null;
		RecordStore rsCat = null;
		try {
			rsCat = RecordStore.openRecordStore("cat", true);
		} catch (Exception ex) {
		}
		if (rsCat != null) {
			try {
				byte[] data = rsCat.getRecord(profile);
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(in);
				totals = new long[3];
				for (int i = 0; i < totals.length; i++) {
					totals[i] = din.readLong();
				}
				din.close();
				in.close();
			} catch (Exception ex) {
			} finally {
				try {
					rsCat.closeRecordStore();
				} catch (Exception ex) {
				}
				rsCat = null;
			}
		}
		return totals;
	}

	/**
	 * Takes a record id and returns the ten generation slots, -1 meaning empty, or null on
	 * failure.
	 */
	public static int[] loadSlots(int profile) {
		int[] slots = null;
		RecordStore rsGen = null;
		try {
			rsGen = RecordStore.openRecordStore("gen", true);
		} catch (Exception ex) {
		}
		if (rsGen != null) {
			try {
				byte[] data = rsGen.getRecord(profile);
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(in);
				slots = new int[10];
				for (int i = 0; i < slots.length; i++) {
					slots[i] = din.readInt();
				}
				din.close();
				in.close();
			} catch (Exception ex) {
			} finally {
				try {
					rsGen.closeRecordStore();
				} catch (Exception ex) {
				}
				rsGen = null;
			}
		}
		return slots;
	}

	/**
	 * Adds the three values to the profile's stored totals; the profile's cat record must already
	 * exist, as registerProfile creates it.
	 */
	public final void addTotals(int profile, int catA, int catB, int catC) {
		profile++;
		long[] oldTotals = loadTotals(profile);
		// The loaded array is updated in place and written back whole.
		long[] newTotals = oldTotals;
		newTotals[0] += catA;
		newTotals[1] += catB;
		newTotals[2] += catC;
		try {
			RecordStore rsCat = RecordStore.openRecordStore("cat", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(out);
			for (int i = 0; i < newTotals.length; i++) {
				dout.writeLong(newTotals[i]);
			}
			dout.close();
			out.close();
			byte[] data = out.toByteArray();
			rsCat.setRecord(profile, data, 0, data.length);
			rsCat.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Slots fill from the front; when all ten are used, the oldest at index 0 is dropped and the
	 * new value goes last, e.g. [a0..a9] becomes [a1..a9,generation].
	 */
	public final void setSlot(int profile, int generation) {
		profile++;
		int[] slots = loadSlots(profile);
		int index = slots.length - 1;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == -1) {
				index = i;
				break;
			}
		}
		// True only when no slot held -1, since a found empty slot is still -1 here.
		if (slots[index] != -1) {
			for (int i = 0; i < slots.length - 1; i++) {
				slots[i] = slots[i + 1];
			}
		}
		slots[index] = generation;
		try {
			RecordStore rsGen = RecordStore.openRecordStore("gen", true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(out);
			for (int i = 0; i < slots.length; i++) {
				dout.writeInt(slots[i]);
			}
			dout.close();
			out.close();
			byte[] data = out.toByteArray();
			rsGen.setRecord(profile, data, 0, data.length);
			rsGen.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the profile names in list order, or null when record 1 is missing or unreadable.
	 */
	public static String[] loadIndex() {
		String[] entries = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("index", true);
		} catch (Exception ex) {
		}
		if (rs != null) {
			try {
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream din = new DataInputStream(in);
				// The count is a signed byte, so the list holds at most 127 names.
				entries = new String[din.readByte()];
				for (int i = 0; i < entries.length; i++) {
					entries[i] = din.readUTF();
				}
				din.close();
				in.close();
			} catch (Exception ex) {
			} finally {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
				rs = null;
			}
		}
		return entries;
	}

	public static void saveOptions(QuizCanvas jMidlet) {
		RecordStore rsOpt = null;
		try {
			rsOpt = RecordStore.openRecordStore("opt", true);
		} catch (Exception ex) {
		}
		if (rsOpt != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(out);
				dout.writeBoolean(jMidlet.soundOn);
				dout.close();
				out.close();
				byte[] options = out.toByteArray();
				// getRecord throws when record 1 does not exist, and the catch then adds it;
				// otherwise it is overwritten, so the store keeps one record.
				try {
					rsOpt.getRecord(1);
					rsOpt.setRecord(1, options, 0, options.length);
				} catch (Exception ex) {
					rsOpt.addRecord(options, 0, options.length);
				}
			} catch (Exception ex) {
			} finally {
				try {
					rsOpt.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Loads the sound flag; when none is stored yet, the current value is saved so later loads
	 * find it. saveOptions opens the same store again, and each open is matched by its own close.
	 */
	public final void loadOptions(QuizCanvas jMidlet) {
		RecordStore rsOpt = null;
		try {
			rsOpt = RecordStore.openRecordStore("opt", true);
		} catch (Exception ex) {
		}
		if (rsOpt != null) {
			try {
				try {
					byte[] options = rsOpt.getRecord(1);
					ByteArrayInputStream in = new ByteArrayInputStream(options);
					DataInputStream din = new DataInputStream(in);
					jMidlet.soundOn = din.readBoolean();
					din.close();
					in.close();
				} catch (Exception ex) {
					saveOptions(jMidlet);
				}
			} finally {
				try {
					rsOpt.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}
}
