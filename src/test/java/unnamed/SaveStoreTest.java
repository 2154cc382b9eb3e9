/*
 * Drives profiles, saves, records and options through the canvas as a player would, with empty
 * stores at each test's start. start() stands for a restart, and choose moves the cursor with key
 * 8 and selects with key 5. newProfile types a name by multi-tap, and playGame fails twice to
 * reach the end page. The results are read back through SaveStore's static methods, and
 * assertStoresHold reads the record stores directly.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;

/**
 * Profiles, the saved game, records and options, kept by SaveStore as the canvas uses it.
 */
public class SaveStoreTest {

	@Before
	public void setUp() {
		Emulator.clearStores();
	}

	/** A restart: a new canvas, on the profiles page. */
	private static QuizCanvas start() {
		QuizCanvas canvas = Emulator.canvas();
		assertEquals(QuizCanvas.ST_PROFILES, canvas.state);
		return canvas;
	}

	private static void press(QuizCanvas canvas, int key, int times) {
		for (int i = 0; i < times; i++) {
			canvas.keyPressed(key);
		}
	}

	/** Chooses an item of the page's menu with key 8 and key 5. */
	private static void choose(QuizCanvas canvas, int item) {
		// Key 8 wraps the cursor, so the loop ends for any item in the menu.
		while (canvas.cursor != item) {
			canvas.keyPressed(KEY_NUM8);
		}
		canvas.keyPressed(KEY_NUM5);
	}

	/** New profile: a name typed by multi-tap, then OK. */
	private static void newProfile(QuizCanvas canvas, String name) {
		// The last line of the profile page is New profile.
		choose(canvas, canvas.menuLabels().length - 1);
		assertEquals(QuizCanvas.ST_NAME, canvas.state);
		for (int i = 0; i < name.length(); i++) {
			// A zero tap time makes the next press start a new letter, even on the key of the
			// previous one.
			KeyUtil.tapTime = 0;
			for (int key = 0; key < 10; key++) {
				// The key holding the char is pressed one time more than the char's position in
				// it; a key without it gets indexOf -1, so zero presses.
				int taps = new String(GameTables.digitKeypadChars[key]).indexOf(name.charAt(i)) + 1;
				press(canvas, KEY_NUM0 + key, taps);
			}
		}
		// The right soft key registers the name.
		canvas.keyPressed(KeyUtil.SOFT_RIGHT);
	}

	@Test
	public void aNameTakenIsRefusedAndANewOneMadeCurrent() {
		QuizCanvas canvas = start();
		newProfile(canvas, "ANA");
		assertEquals(QuizCanvas.ST_MENU, canvas.state);
		assertEquals("ANA", canvas.profileName);

		canvas = start();
		newProfile(canvas, "ANA");
		assertEquals(QuizCanvas.ST_NAME, canvas.state);
		assertEquals(QuizCanvas.TX_NAME_TAKEN, canvas.notice);
		assertEquals(1, SaveStore.loadIndex().length);
	}

	@Test
	public void savedGameContinuesWithTheInterruptedExercise() {
		QuizCanvas canvas = start();
		newProfile(canvas, "ANA");
		// Continue before any save shows TX_NO_SAVE.
		choose(canvas, 1);
		assertEquals(QuizCanvas.TX_NO_SAVE, canvas.notice);
		choose(canvas, 0);
		// The first exercise, kind 0, ends with 7 points for pointsA, and the tick starts kind 3.
		canvas.screen.points = 7;
		canvas.screen.finished = true;
		canvas.tick();
		canvas.score = 12;
		assertEquals(3, canvas.screen.getKind());
		saveAndQuit(canvas);
		assertEquals(QuizCanvas.ST_MENU, canvas.state);

		canvas = start();
		// Key 5 picks profile 0, then cursor 1 chooses Continue.
		choose(canvas, 0);
		choose(canvas, 1);
		assertEquals(QuizCanvas.ST_PLAY, canvas.state);
		assertEquals(3, canvas.screen.getKind());
		assertEquals(2, canvas.screen.code);
		assertEquals(1, canvas.level);
		assertEquals(12, canvas.score);
		assertEquals(7, canvas.pointsA);
		assertTrue(canvas.spareFailure);
	}

	/** The pause menu's "Save and quit". */
	private static void saveAndQuit(QuizCanvas canvas) {
		canvas.keyPressed(KeyUtil.SOFT_LEFT);
		choose(canvas, 2);
	}

	/** Plays a game that fails twice, its only points in the first category. */
	private static void playGame(QuizCanvas canvas, int score) {
		choose(canvas, 0);
		canvas.score = (short) score;
		// The first failure spends the spare failure and the second ends the game.
		for (int i = 0; i < 2; i++) {
			canvas.screen.failed = true;
			canvas.screen.finished = true;
			canvas.pointsA = score;
			canvas.tick();
		}
		assertEquals(QuizCanvas.ST_END, canvas.state);
		// Key 5 on the end page returns to the main menu.
		canvas.keyPressed(KEY_NUM5);
	}

	@Test
	public void finishedGamesLandInTheRankingTotalsAndResults() {
		QuizCanvas canvas = start();
		newProfile(canvas, "ANA");
		playGame(canvas, 40);
		assertTrue(canvas.newTopRecord);
		assertTrue(canvas.newPersonalBest);
		// A game started and saved here is what the next game's end must forget.
		choose(canvas, 0);
		saveAndQuit(canvas);
		playGame(canvas, 30);
		assertFalse(canvas.newTopRecord);
		assertFalse(canvas.newPersonalBest);
		assertFalse("a game's end forgets the save", new SaveStore().loadGame(canvas));

		assertEquals(40, SaveStore.loadRanks()[0][1]);
		assertEquals(30, SaveStore.loadRanks()[1][1]);
		// Both games' first-category points: 40 + 30.
		assertEquals(70, SaveStore.loadTotals(1)[0]);
		assertEquals(30, SaveStore.loadSlots(1)[1]);
		choose(canvas, 2);
		assertEquals(QuizCanvas.ST_RECORDS, canvas.state);
		assertEquals("1. ANA 40", canvas.recordLines.elementAt(0));
		assertEquals("Last results: 40 30", canvas.recordLines.lastElement());
	}

	@Test
	public void removingAProfileKeepsEveryOtherProfilesStoresWorking() throws RecordStoreException {
		playGame(newProfileAfterRestart("ANA"), 40);
		newProfileAfterRestart("BEA");
		QuizCanvas canvas = newProfileAfterRestart("CEU");
		playGame(canvas, 25);
		choose(canvas, 0);
		saveAndQuit(canvas);
		removeAfterRestart(0);
		assertArrayEquals(new String[]{"BEA", "CEU"}, SaveStore.loadIndex());
		// Removing ANA moves CEU from the third profile id to the second.
		assertEquals("CEU, third before, is second", 2, SaveStore.loadRanks()[0][0]);
		canvas = start();
		choose(canvas, 1);
		// Profile 1 is CEU, then Continue.
		choose(canvas, 1);
		assertEquals("CEU's save named the third profile", QuizCanvas.TX_NO_SAVE, canvas.notice);
		choose(canvas, 2);
		assertEquals(QuizCanvas.ST_RECORDS, canvas.state);
		// After the single rank line and the separator comes the profile name.
		assertEquals("CEU", canvas.recordLines.elementAt(2));
		assertEquals("Logic: 25", canvas.recordLines.elementAt(3));
		// Removes CEU, now at index 1.
		removeAfterRestart(1);
		assertEquals("CEU's ranks went with it", 0, SaveStore.loadRanks().length);
		playGame(newProfileAfterRestart("DAN"), 15);

		assertArrayEquals(new String[]{"BEA", "DAN"}, SaveStore.loadIndex());
		assertStoresHold(2);
		assertEquals(0, SaveStore.loadTotals(1)[0]);
		assertEquals(15, SaveStore.loadTotals(2)[0]);
		assertEquals(15, SaveStore.loadSlots(2)[0]);
		assertEquals(1, SaveStore.loadRanks().length);
		assertEquals(2, SaveStore.loadRanks()[0][0]);
	}

	private static QuizCanvas newProfileAfterRestart(String name) {
		QuizCanvas canvas = start();
		newProfile(canvas, name);
		assertEquals(name, canvas.profileName);
		return canvas;
	}

	/** Chooses the profile after a restart and deletes it from the menu. */
	private static void removeAfterRestart(int profile) {
		QuizCanvas canvas = start();
		choose(canvas, profile);
		choose(canvas, 4);
		assertEquals(QuizCanvas.ST_PROFILES, canvas.state);
	}

	/** Each profile's stores hold its records under the ids 1..count, the next id count+1. */
	private static void assertStoresHold(int count) throws RecordStoreException {
		// The three stores named "cat", "gen" and "pers" are each checked for count records and
		// next id count + 1.
		String[] names = new String[]{"cat", "gen", "pers"};
		for (int i = 0; i < names.length; i++) {
			RecordStore rs = RecordStore.openRecordStore(names[i], false);
			assertEquals(names[i], count, rs.getNumRecords());
			assertEquals(names[i], count + 1, rs.getNextRecordID());
			rs.closeRecordStore();
		}
	}

	@Test
	public void removingTheOnlyProfileLeavesNothingToTheNextOne() throws RecordStoreException {
		QuizCanvas canvas = start();
		newProfile(canvas, "ANA");
		choose(canvas, 4);
		newProfile(canvas, "BEA");
		assertStoresHold(1);
		playGame(canvas, 25);
		choose(canvas, 4);
		newProfile(canvas, "CEU");
		assertStoresHold(1);
		assertEquals(0, SaveStore.loadTotals(1)[0]);
		assertEquals(-1, SaveStore.loadSlots(1)[0]);
		assertEquals(null, SaveStore.loadRanks());
		// With the stores emptied, any score is a new personal best.
		assertTrue("the personal best starts again", SaveStore.setPersonalRecord(0, 10));
	}

	@Test
	public void theTenthResultFillsTheLastSlotAndTheEleventhShifts() {
		SaveStore.registerProfile("ANA");
		SaveStore store = new SaveStore();
		for (int i = 1; i <= 10; i++) {
			store.setSlot(0, i);
		}
		assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, SaveStore.loadSlots(1));
		// The eleventh result drops the oldest and appends.
		store.setSlot(0, 11);
		assertArrayEquals(new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, SaveStore.loadSlots(1));
	}

	@Test
	public void theSoundChoiceHoldsAfterARestart() {
		QuizCanvas canvas = start();
		newProfile(canvas, "ANA");
		assertTrue(canvas.soundOn);
		// Menu item 3 toggles sound, and the new canvas from start() reads the stored choice.
		choose(canvas, 3);
		assertFalse(canvas.soundOn);
		assertFalse(start().soundOn);
	}
}
