/*
 * Plays each exercise kind, 0 to 8, of the quiz canvas through key presses and tick-and-paint
 * turns, then checks the score for a right answer and for a wrong one. The helpers build on each
 * other: start builds the exercise, play takes it through the hint and instructions into the timed
 * phase, then choose, select, place or type answers, and result walks from feedback through the
 * eraser to the result page. No test sleeps; each moves one of the screen's start-time fields back
 * by some milliseconds so the next step sees that much time gone. Between the right and the wrong
 * case, the canvas score is set back to 0, because result reads the canvas's running score.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.get;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Each exercise played by its keys, as the canvas hands them on, from its question page
 * through the instructions to an answer; where a phase runs on the clock, its start is moved back.
 */
public class ScreensTest {

	/**
	 * The canvas every helper drives; setUp builds a new one before each test.
	 */
	private QuizCanvas canvas;
	/**
	 * An off-screen 176x220 image that each step paints into, so the drawing code runs on every
	 * turn.
	 */
	private Graphics graphics;

	@Before
	public void setUp() {
		canvas = Emulator.canvas();
		graphics = Image.createImage(176, 220).getGraphics();
	}

	/** The exercise of that kind, started as the canvas starts it at the level where it first plays. */
	private ChalkBoardScreen start(int kind) {
		// The sub-level counts the kinds before this one whose first level is at or below its
		// level; kind 2, with both earlier kinds first playing at or below its level, gets
		// sub-level 2.
		canvas.level = QuizCanvas.FIRST_LEVELS[kind];
		canvas.subLevel = 0;
		for (int k = 0; k < kind; k++) {
			if (QuizCanvas.FIRST_LEVELS[k] <= canvas.level) {
				canvas.subLevel++;
			}
		}
		canvas.nextExercise();
		// Checks that nextExercise built the screen of the kind asked for.
		assertEquals(kind, canvas.screen.getKind());
		// One turn so the new screen updates and draws once before any key reaches it.
		step();
		return canvas.screen;
	}

	/** One turn of the canvas's loop: update, then draw. */
	private void step() {
		canvas.tick();
		canvas.paint(graphics);
	}

	private void press(int key) {
		// Press and release come as a pair, and a turn follows so the screen gets its update after
		// each key.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		step();
	}

	/** Question page, hint page, instructions, then the timed phase with its first second skipped. */
	private ChalkBoardScreen play(int kind) {
		ChalkBoardScreen s = start(kind);
		// Each key 5 turns one page, and the state is checked after each one.
		press(KEY_NUM5);
		assertEquals(ChalkBoardScreen.ST_HINT, s.state);
		press(KEY_NUM5);
		assertEquals(ChalkBoardScreen.ST_INITIAL, s.state);
		press(KEY_NUM5);
		assertEquals(ChalkBoardScreen.ST_TIMING, s.state);
		// The timed phase opens with a pause measured from pauseStartTime, which resume skips.
		resume(s);
		return s;
	}

	private void resume(ChalkBoardScreen s) {
		// Moving the pause start back 2000 ms makes the next step find the pause over, which the
		// check on suspended confirms.
		s.pauseStartTime -= 2000;
		step();
		assertFalse(s.suspended);
	}

	private void endAnimation(ChalkBoardScreen s) {
		// Each pass moves the animation start 200 ms back so the next step carries it on; the loop
		// also stops if the screen leaves the timed phase.
		while (s.animPlaying == 1 && s.state == ChalkBoardScreen.ST_TIMING) {
			s.animStartTime -= 200;
			step();
		}
	}

	/** Runs the clock down as it runs: drawn at 0 seconds, then past its limit. */
	private void timeOut(ChalkBoardScreen s) {
		// Leaves 500 ms on the clock, which is shown as 0 seconds; with a 60000 ms limit the start
		// moves 59500 ms back, and the further 1000 ms puts it 500 ms past the limit.
		s.timerStartTime -= s.timeLimit - 500;
		step();
		assertEquals(0, s.displaySeconds);
		s.timerStartTime -= 1000;
		step();
	}

	/** Moves the cursor n choices on with key 6 and answers with key 5. */
	private void choose(int n) {
		// With n 0 the first choice is answered; an n of -1, where indexOf found nothing, presses
		// no key 6.
		for (int i = 0; i < n; i++) {
			press(KEY_NUM6);
		}
		press(KEY_NUM5);
	}

	/** From the feedback character through the eraser to the result page: the score then. */
	private int result(ChalkBoardScreen s) {
		assertEquals(ChalkBoardScreen.ST_FEEDBACK, s.state);
		// Key 5 leaves the feedback; each pass then moves the eraser start a second back until the
		// eraser is done.
		press(KEY_NUM5);
		while (s.state == ChalkBoardScreen.ST_ERASE) {
			s.eraserStartTime -= 1000;
			step();
		}
		assertEquals(ChalkBoardScreen.ST_RESULT, s.state);
		return canvas.score;
	}

	/**
	 * Returns the first index whose match with value equals the flag: true finds the first equal
	 * entry, false the first different one, and -1 means none; for {3, 5, 3} and value 3, false
	 * gives 1.
	 */
	private static int indexOf(byte[] values, int value, boolean equal) {
		for (int i = 0; i < values.length; i++) {
			if ((values[i] == value) == equal) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same search over short arrays, where the choices can hold Short.MIN_VALUE as the "other"
	 * entry.
	 */
	private static int indexOf(short[] values, int value, boolean equal) {
		for (int i = 0; i < values.length; i++) {
			if ((values[i] == value) == equal) {
				return i;
			}
		}
		return -1;
	}

	private void assertRight(ChalkBoardScreen s, int points) {
		assertTrue(s.correct);
		assertEquals(points, s.points);
		// The running score must be the answer's points plus the time bonus.
		assertEquals(points + s.timeBonus, result(s));
	}

	private void assertWrong(ChalkBoardScreen s) {
		assertFalse(s.correct);
		assertEquals(0, s.points);
		// A wrong answer scores 0 even with time left on the clock.
		assertEquals(0, result(s));
	}

	@Test
	public void symbolPuzzleJudgesTheHiddenSymbol() {
		ChalkBoardScreen s = play(0);
		// The answer is the symbol at the target index; the right case picks the guess equal to
		// it, and the wrong case picks the first guess that differs.
		byte answer = ((byte[]) get(s, "symbols"))[(Byte) get(s, "targetIndex")];
		choose(indexOf((byte[]) get(s, "guesses"), answer, true));
		assertRight(s, 10);

		canvas.score = 0;
		s = play(0);
		answer = ((byte[]) get(s, "symbols"))[(Byte) get(s, "targetIndex")];
		choose(indexOf((byte[]) get(s, "guesses"), answer, false));
		assertWrong(s);
	}

	@Test
	public void questionScreenJudgesTheNextCard() {
		ChalkBoardScreen s = play(1);
		// Entry 5 of the question codes is the card that must be chosen.
		byte answer = ((byte[]) get(s, "questionCodes"))[5];
		choose(indexOf((byte[]) get(s, "letterChoices"), answer, true));
		assertRight(s, 30);

		canvas.score = 0;
		s = play(1);
		answer = ((byte[]) get(s, "questionCodes"))[5];
		choose(indexOf((byte[]) get(s, "letterChoices"), answer, false));
		assertWrong(s);
	}

	/** Types a word by multi-tap: each letter's key as often as its place on the key. */
	private void type(String word) {
		for (int i = 0; i < word.length(); i++) {
			// Resetting tapTime makes the next tap start a new letter instead of cycling the last
			// key again.
			KeyUtil.tapTime = 0;
			for (int key = 0; key < 10; key++) {
				String letters = new String(GameTables.digitKeypadChars[key]);
				// A letter at place p on a key takes p + 1 presses, so B, second on key 2, takes
				// two; a key without the letter gives indexOf -1 and no press.
				for (int taps = 0; taps <= letters.indexOf(word.charAt(i)); taps++) {
					press(KEY_NUM0 + key);
				}
			}
		}
	}

	@Test
	public void wordPuzzleAcceptsTheFourWordsTypedByMultiTap() {
		ChalkBoardScreen s = play(2);
		// Each hint word is typed, checked against the typed text and sent with the right soft
		// key.
		String[] words = (String[]) get(s, "hints");
		for (int i = 0; i < words.length; i++) {
			type(words[i]);
			assertEquals(words[i], QuizCanvas.typedText.toString());
			press(KeyUtil.SOFT_RIGHT);
			endAnimation(s);
		}
		assertRight(s, 20);

		canvas.score = 0;
		s = play(2);
		// A word that is not one of the hints leaves index at 0, and only running out the clock
		// ends the exercise.
		type("QQQ");
		press(KeyUtil.SOFT_RIGHT);
		endAnimation(s);
		assertEquals(0, ((Byte) get(s, "index")).intValue());
		timeOut(s);
		assertWrong(s);
	}

	private void select(ChalkBoardScreen s, int position) {
		// Moves the cursor right with key 6 or left with key 4 until it stands on the position,
		// then selects it with key 5.
		while ((Byte) get(s, "cursor") < position) {
			press(KEY_NUM6);
		}
		while ((Byte) get(s, "cursor") > position) {
			press(KEY_NUM4);
		}
		press(KEY_NUM5);
		endAnimation(s);
	}

	/** Ends the memorising phase: the clock of the answer then starts after its own pause. */
	private void memorised(ChalkBoardScreen s) {
		// A phase start of 0 lies far in the past, so the next step ends the memorising phase.
		Emulator.set(s, "phaseStartTime", new Long(0));
		step();
		assertFalse(((Boolean) get(s, "memorizing")).booleanValue());
		resume(s);
	}

	@Test
	public void sequenceMemoryJudgesTheChangedLetters() {
		ChalkBoardScreen s = play(3);
		memorised(s);
		boolean[] marked = (boolean[]) get(s, "marked");
		for (int i = 0; i < marked.length; i++) {
			if (marked[i]) {
				select(s, i);
			}
		}
		assertRight(s, 10);

		canvas.score = 0;
		s = play(3);
		memorised(s);
		marked = (boolean[]) get(s, "marked");
		byte count = ((Byte) get(s, "targetCount")).byteValue();
		// Picks as many unmarked positions as there are targets, three rounds over, and the
		// exercise must then end as a failure.
		for (int round = 0; round < 3; round++) {
			for (int i = 0, chosen = 0; chosen < count; i++) {
				if (!marked[i]) {
					select(s, i);
					chosen++;
				}
			}
		}
		assertWrong(s);
	}

	@Test
	public void lockPuzzleJudgesHowOftenTheDigitAppeared() {
		ChalkBoardScreen s = play(4);
		byte[] digits = (byte[]) get(s, "digits");
		// Each step with lastTick at 0 sees a tick gone by, until the digits stop showing and
		// active is false.
		while (((Boolean) get(s, "active")).booleanValue()) {
			Emulator.set(s, "lastTick", new Long(0));
			step();
		}
		resume(s);
		byte[] pair = (byte[]) get(s, "pair");
		int count = 0;
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] == pair[0]) {
				count++;
			}
		}
		// pair[1] must be how often pair[0] appeared among the digits shown.
		assertEquals(count, pair[1]);
		// code2 holds the choices; the entry equal to the count is the right one.
		choose(indexOf((byte[]) get(s, "code2"), pair[1], true));
		endAnimation(s);
		step();
		assertRight(s, 10);

		canvas.score = 0;
		s = play(4);
		while (((Boolean) get(s, "active")).booleanValue()) {
			Emulator.set(s, "lastTick", new Long(0));
			step();
		}
		resume(s);
		pair = (byte[]) get(s, "pair");
		choose(indexOf((byte[]) get(s, "code2"), pair[1], false));
		endAnimation(s);
		step();
		assertWrong(s);
	}

	/** The right choice: the missing letter, or "none of these" (-1) when it is not shown. */
	private static int missingLetterChoice(ChalkBoardScreen s) {
		// The target must be absent from the grid; the answer is its place among the choices, or
		// the place of the -1 entry.
		byte target = ((Byte) get(s, "target")).byteValue();
		byte[] grid = (byte[]) get(s, "grid");
		assertEquals(-1, indexOf(grid, target, true));
		byte[] choices = (byte[]) get(s, "choices");
		int n = indexOf(choices, target, true);
		return n != -1 ? n : indexOf(choices, -1, true);
	}

	@Test
	public void gridPickJudgesTheMissingLetter() {
		ChalkBoardScreen s = play(5);
		memorised(s);
		choose(missingLetterChoice(s));
		assertRight(s, 25);

		canvas.score = 0;
		s = play(5);
		memorised(s);
		// The wrong case answers choice 0, or choice 1 when 0 is the right one.
		choose(missingLetterChoice(s) == 0 ? 1 : 0);
		assertWrong(s);
	}

	/** The right choice: the result, or "other" (Short.MIN_VALUE) when it is not shown. */
	private static int resultChoice(ChalkBoardScreen s) {
		short target = ((Short) get(s, "targetSum")).shortValue();
		short[] choices = (short[]) get(s, "choices");
		int n = indexOf(choices, target, true);
		return n != -1 ? n : indexOf(choices, Short.MIN_VALUE, true);
	}

	private void operationsShown(ChalkBoardScreen s) {
		// Both clocks are set to 0 before each step until ticking is false, then the pause before
		// answering is skipped.
		while (((Boolean) get(s, "ticking")).booleanValue()) {
			Emulator.set(s, "timeA", new Long(0));
			s.timerStartTime = 0;
			step();
		}
		resume(s);
	}

	@Test
	public void operatorPuzzleJudgesTheResult() {
		ChalkBoardScreen s = play(6);
		operationsShown(s);
		choose(resultChoice(s));
		endAnimation(s);
		step();
		assertRight(s, 10);

		canvas.score = 0;
		s = play(6);
		operationsShown(s);
		choose(resultChoice(s) == 0 ? 1 : 0);
		endAnimation(s);
		step();
		assertWrong(s);
	}

	@Test
	public void operatorPuzzleTargetIsWhatItsOperationsGiveAtEachLevel() {
		// Builds the screen for each level directly; cells[0][1] is the start value, and each
		// later row is an operator code (0 add, 1 subtract, 2 multiply, any other divide) and its
		// operand, applied left to right.
		for (byte level = 1; level <= 3; level++) {
			canvas.level = level;
			ChalkBoardScreen s = canvas.createScreen((byte) 6);
			s.setLevel(level);
			byte[][] cells = (byte[][]) get(s, "cells");
			int value = cells[0][1];
			for (int i = 1; i < cells.length; i++) {
				switch (cells[i][0]) {
				case 0: value += cells[i][1]; break;
				case 1: value -= cells[i][1]; break;
				case 2: value *= cells[i][1]; break;
				default:
					assertEquals("level 3 divides exactly", 0, value % cells[i][1]);
					value /= cells[i][1];
				}
			}
			assertEquals(value, ((Short) get(s, "targetSum")).shortValue());
			// The target, or the "other" entry, must be among the choices.
			assertTrue("the result or other is a choice", resultChoice(s) != -1);
		}
	}

	@Test
	public void sumPuzzleJudgesTheValueOfZ() {
		ChalkBoardScreen s = play(7);
		byte[][] cells = (byte[][]) get(s, "cells");
		int z = 0;
		for (int i = 0; i < cells.length; i++) {
			// z is the sum of each row's two cells multiplied together.
			z += cells[i][0] * cells[i][1];
		}
		assertEquals(z, ((Short) get(s, "targetSum")).shortValue());
		choose(resultChoice(s));
		endAnimation(s);
		step();
		assertRight(s, 15);

		canvas.score = 0;
		s = play(7);
		choose(resultChoice(s) == 0 ? 1 : 0);
		endAnimation(s);
		step();
		assertWrong(s);
	}

	/** An order of the five numbers whose left to right result is (or, when wanted false, is not) the target. */
	private static int[] order(ChalkBoardScreen s, boolean wanted) {
		byte[] digits = (byte[]) get(s, "secretDigits");
		byte[][] grid = (byte[][]) get(s, "guessGrid");
		short target = ((Short) get(s, "targetValue")).shortValue();
		// Counts n through the 3125 base-5 numbers of five digits, keeping only those whose digits
		// use each of 0 to 4 once, a mask of 31; n = 586 gives {1, 2, 3, 4, 0}.
		for (int n = 0; n < 5 * 5 * 5 * 5 * 5; n++) {
			int[] order = new int[]{n % 5, n / 5 % 5, n / 25 % 5, n / 125 % 5, n / 625};
			int used = 0;
			for (int i = 0; i < 5; i++) {
				used |= 1 << order[i];
			}
			if (used != 31) {
				continue;
			}
			int value = digits[order[0]];
			for (int i = 1; i < 5; i++) {
				int d = digits[order[i]];
				// The operator between boxes i - 1 and i comes from guessGrid row i; division is
				// integer division.
				switch (grid[i][0]) {
				case 0: value += d; break;
				case 1: value -= d; break;
				case 2: value *= d; break;
				default: value /= d;
				}
			}
			if ((value == target) == wanted) {
				return order;
			}
		}
		// null when no order gives the result asked for.
		return null;
	}

	/** Puts each number, chosen with key 6 and key 5, in the next free box with key 5. */
	private void place(ChalkBoardScreen s, int[] order) {
		for (int i = 0; i < order.length; i++) {
			// Key 6 moves to the number, key 5 picks it, and after its animation a second key 5
			// puts it in the box.
			while ((Byte) get(s, "cursorIndex") != order[i]) {
				press(KEY_NUM6);
			}
			press(KEY_NUM5);
			endAnimation(s);
			press(KEY_NUM5);
		}
	}

	@Test
	public void codeBreakJudgesTheNumbersPlaced() {
		ChalkBoardScreen s = play(8);
		int[] right = order(s, true);
		assertNotNull("the target is what the operations give in some order", right);
		place(s, right);
		assertRight(s, 30);

		canvas.score = 0;
		int[] wrong;
		// Plays fresh exercises until one has an order that misses the target.
		do {
			s = play(8);
		} while ((wrong = order(s, false)) == null);
		place(s, wrong);
		// A wrong full placement leaves the timed phase running with every box emptied, so only
		// the clock ends it.
		assertEquals(ChalkBoardScreen.ST_TIMING, s.state);
		byte[][] grid = (byte[][]) get(s, "guessGrid");
		for (int i = 0; i < grid.length; i++) {
			assertEquals("the numbers come off the boxes", 0, grid[i][1]);
		}
		timeOut(s);
		assertWrong(s);
	}

	@Test
	public void timedOutExerciseGoesToItsFeedbackAndCountsAsAFailure() {
		ChalkBoardScreen s = play(0);
		timeOut(s);
		assertEquals(ChalkBoardScreen.ST_FEEDBACK, s.state);
		assertEquals(110, s.feedbackTextId);
		assertWrong(s);
		press(KEY_NUM5);
		// Calls update alone, without painting, moving the eraser start a second back on each pass
		// until the screen is finished.
		while (!s.finished) {
			s.eraserStartTime -= 1000;
			s.update();
		}
		assertTrue(s.failed);
	}

	/**
	 * Pauses the timed phase for half a minute, the canvas's loop going on, and continues:
	 * the time left and the exercise's own phase (kept by its own clock) stand as they were.
	 */
	@Test
	public void pauseStopsTheClockAndThePhaseOfEachExercise() {
		// Each row gives a kind, the field holding its own phase and the clock that phase runs on;
		// kind 0 has neither.
		String[][] phases = {{"0", null, null}, {"3", "memorizing", "phaseStartTime"}, {"4", "tries", "lastTick"},
				{"5", "memorizing", "phaseStartTime"}, {"6", "showing", "timeA"}};
		for (int i = 0; i < phases.length; i++) {
			ChalkBoardScreen s = play(Integer.parseInt(phases[i][0]));
			long seconds = s.displaySeconds;
			Object phase = phases[i][1] == null ? null : get(s, phases[i][1]);
			press(KeyUtil.SOFT_LEFT);
			assertTrue(s.isPaused());
			// half a minute on: every clock set before now stands that much earlier
			s.pausedAt -= 30000;
			// The exercise timer is moved back by the same 30 seconds, so time spent paused is not
			// counted.
			s.timerStartTime -= 30000;
			if (phases[i][2] != null) {
				Emulator.set(s, phases[i][2], new Long(((Long) get(s, phases[i][2])).longValue() - 30000));
			}
			step();
			// Key 5 ends the pause; the seconds shown may differ by 1 and the phase must be
			// unchanged.
			press(KEY_NUM5);
			assertEquals(phases[i][0], ChalkBoardScreen.ST_TIMING, s.state);
			assertEquals(phases[i][0], seconds, s.displaySeconds, 1);
			assertEquals(phases[i][0], phase, phases[i][1] == null ? null : get(s, phases[i][1]));
		}
	}

	@Test
	public void multiTapCyclesAKeysLettersAndLeftDeletes() {
		// Typing is limited to three letters.
		QuizCanvas.resetTyping((byte) 3);
		QuizCanvas.handleDigitKey(KEY_NUM2, 0, false);
		QuizCanvas.handleDigitKey(KEY_NUM2, 0, false);
		assertEquals("B", QuizCanvas.typedText.toString());
		KeyUtil.tapTime = 0;
		QuizCanvas.handleDigitKey(KEY_NUM2, 0, false);
		QuizCanvas.handleDigitKey(KEY_NUM3, 0, false);
		QuizCanvas.handleDigitKey(KEY_NUM4, 0, false);
		assertEquals("the length stops at its limit", "BAD", QuizCanvas.typedText.toString());
		// The left key removes the D, and key 3 then types D again.
		QuizCanvas.handleDigitKey(-3, Canvas.LEFT, false);
		QuizCanvas.handleDigitKey(KEY_NUM3, 0, false);
		assertEquals("BAD", QuizCanvas.typedText.toString());
	}

	@Test
	public void textWrapsAtSpacesWithinItsWidth() {
		BitmapFont font = canvas.bodyFont;
		// Returns the y below the last line drawn: one line at full width gives 10 plus the line
		// height.
		int oneLine = QuizCanvas.drawWrappedText(graphics, canvas.painter, "AB CD", 0, 10, 176, font, canvas.smallFont, true, false, -1);
		assertEquals(10 + font.lineHeight, oneLine);
		// A width of "AB C" breaks the text at its space into two lines.
		int twoLines = QuizCanvas.drawWrappedText(graphics, canvas.painter, "AB CD", 0, 10, font.stringWidth("AB C"), font, canvas.smallFont, true, false, -1);
		assertEquals(10 + 2 * font.lineHeight, twoLines);
		// A char missing from the font's strip is drawn in the system font, so the height comes
		// from smallFont.
		int system = QuizCanvas.drawWrappedText(graphics, canvas.painter, "caf\u00e9", 0, 10, 176, font, canvas.smallFont, true, false, -1);
		assertEquals("a char the strip lacks: the system font", 10 + canvas.smallFont.getHeight(), system);
	}
}
