/*
 * Each test starts with empty stores and the single profile ANA. It makes a new canvas and presses
 * key 5, which picks ANA on the profile page and leaves the main menu. finish ends the current
 * exercise by setting the screen's fields and running one tick.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as the canvas runs it for a chosen profile: the exercises of each level, the spare
 * failure, the pause menu.
 */
public class GameTest {

	private QuizCanvas canvas;

	@Before
	public void setUp() {
		Emulator.clearStores();
		SaveStore.registerProfile("ANA");
		canvas = Emulator.canvas();
		canvas.keyPressed(KEY_NUM5);
	}

	/** Ends the current exercise as its screen ends it, scoring the given total. */
	private void finish(int total) {
		// A total of 0 counts as failed, as the screen's own end would.
		canvas.screen.points = (short) total;
		canvas.screen.failed = total == 0;
		canvas.screen.finished = true;
		canvas.tick();
	}

	@Test
	public void wholeGamePlaysEachLevelsKindsInKindOrder() {
		assertEquals(QuizCanvas.ST_MENU, canvas.state);
		// Key 5 on cursor 0 starts a new game.
		canvas.keyPressed(KEY_NUM5);
		StringBuffer played = new StringBuffer();
		while (canvas.state == QuizCanvas.ST_PLAY) {
			ChalkBoardScreen s = canvas.screen;
			played.append(canvas.level).append(':').append(s.getKind());
			assertEquals(canvas.subLevel, s.code);
			// Key 5 at an exercise's start, checked for showing the hint page only where the kind
			// is new.
			canvas.keyPressed(KEY_NUM5);
			boolean firstLevel = QuizCanvas.FIRST_LEVELS[s.getKind()] == canvas.level;
			assertEquals("the hint page shows where the kind is new", firstLevel, s.state == ChalkBoardScreen.ST_HINT);
			played.append(' ');
			finish(1);
		}
		// Level 1 plays kinds 0, 3 and 6, level 2 adds 2, 4 and 7, and level 3 adds 1, 5 and 8.
		assertEquals("1:0 1:3 1:6 "
				+ "2:0 2:2 2:3 2:4 2:6 2:7 "
				+ "3:0 3:1 3:2 3:3 3:4 3:5 3:6 3:7 3:8 ", played.toString());
		// With 1 point each: kinds 0 to 2 play 1, 2 and 3 times, 6 in all, and the same holds for
		// 3 to 5 and for 6 to 8.
		assertEquals(6, canvas.pointsA);
		assertEquals(6, canvas.pointsB);
		assertEquals(6, canvas.pointsC);
		assertEquals(QuizCanvas.ST_END, canvas.state);
		assertTrue(canvas.completed);
		canvas.keyPressed(KEY_NUM5);
		assertEquals(QuizCanvas.ST_MENU, canvas.state);
	}

	@Test
	public void firstFailureSpendsTheSpareFailureAndTheSecondEndsTheGame() {
		canvas.newGame();
		assertTrue(canvas.spareFailure);
		finish(0);
		assertFalse(canvas.spareFailure);
		assertEquals(QuizCanvas.ST_PLAY, canvas.state);
		// After the failed first exercise, kind 3 is the second of level 1.
		assertEquals(3, canvas.screen.getKind());
		finish(5);
		assertEquals(QuizCanvas.ST_PLAY, canvas.state);
		finish(0);
		assertEquals(QuizCanvas.ST_END, canvas.state);
		assertFalse(canvas.completed);
		assertNull(canvas.screen);
		// Kind 3 belongs to the second category, so its 5 points go to pointsB.
		assertEquals(5, canvas.pointsB);
	}

	@Test
	public void pauseMenuContinuesTheExercise() {
		canvas.newGame();
		ChalkBoardScreen s = canvas.screen;
		// The left soft key, handed to the screen, pauses it.
		canvas.keyPressed(KeyUtil.SOFT_LEFT);
		assertTrue(s.isPaused());
		// Key 5 on cursor 0 chooses Continue from the pause menu.
		canvas.keyPressed(KEY_NUM5);
		assertFalse(s.isPaused());
		assertEquals(ChalkBoardScreen.ST_NONE, s.state);
	}
}
