/*
 * Runs a memory puzzle: `init` draws ten random digits, and `tick` flashes them one at a time
 * during a reveal phase. After the tenth digit, the screen asks about one digit and offers four
 * candidate counts, picked with left, right and select. `init` tallies each digit's occurrences,
 * `pickPair` chooses the asked digit and its count, and `buildSequence` builds four distinct
 * counts that include that answer; these are shuffled into `code2`. `handleInput` records the
 * choice, `tick` moves to feedback once the selection animation ends, and `enterFeedback` scores
 * it. `lastTick` drives all phase timing and is shifted across pauses by `enterTiming`.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LockPuzzleScreen extends ChalkBoardScreen {
	/**
	 * The ten digits shown in order during the reveal, indexed by `tries`.
	 */
	private byte[] digits;
	/**
	 * Four shuffled candidate counts drawn as options a) to d); `cursor` indexes into it.
	 */
	private byte[] code2;
	/**
	 * Holds {digit, times it occurs in `digits`}; `pair[1]` is the expected answer.
	 */
	private byte[] pair;
	/**
	 * Counts finished reveal steps and also indexes the digit being shown; reaching 10 ends the
	 * reveal.
	 */
	private byte tries;
	private  boolean showingDigits;
	private long answerTimeLimit;
	private long revealTimeLimit;
	/**
	 * True during the reveal phase; while false the picker is drawn and keys are handled.
	 */
	private boolean active;
	private long lastTick;
	private long tickInterval;
	private byte cursor;
	private boolean solved;

	public LockPuzzleScreen(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
		super(textBank, level, code, 0L, (short)11, (short)15, (short)16, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, headerFont, smallFont, canvas, (byte)2, hintKey);
	}


public final void setLevel(byte difficulty) {
	super.setLevel(difficulty);
	long revealTime;
	long answerTime;
	switch(difficulty) {
		case 3:
			revealTime = 10000L;
			answerTime = 10000L;
			break;
		default:
			revealTime = 20000L;
			answerTime = 15000L;
			break;
	}
	// Stored now, but `enterTiming` replaces it with the reveal limit for the initial state, and
	// `tick` restores it after the reveal.
	super.timeLimit = answerTime;
	this.answerTimeLimit = answerTime;
	this.revealTimeLimit = revealTime;
	this.active = true;
	// Visible time per digit is two thirds of a tenth of the reveal time, with a hidden gap of
	// half that. At difficulty 3: 10000/10 = 1000, then 1000*2/3 = 666 ms shown and 333 ms hidden.
	// Ten digits therefore fill about the reveal time.
	this.tickInterval = revealTime / 10L;
	this.tickInterval = this.tickInterval * 2L / 3L;
	this.cursor = 0;
	this.solved = false;
	// The countdown stays off while digits flash; `tick` enables it only after the tenth digit.
	super.timerEnabled = false;
	this.showingDigits = true;
}


public final void release() {
	super.release();
	this.digits = null;
	this.code2 = null;
	this.pair = null;
}


public final void scroll() {
	super.scroll();
}


public final void tick() {
	super.tick();
	if(this.active) {
		if(this.showingDigits) {
			// Ending a visible phase hides the digit and advances `tries`, so the next visible
			// phase shows the next digit.
			if(System.currentTimeMillis() - this.lastTick > this.tickInterval) {
				this.showingDigits = false;
				++this.tries;
				// Clearing `active` here matters: with `tries` at 10, `drawRevealedDigit` would
				// read past the end of `digits`.
				if(this.tries == 10) {
					this.active = false;
					super.timeLimit = this.answerTimeLimit;
					super.timerEnabled = true;
					super.pause();
				}

				this.lastTick = System.currentTimeMillis();
			}
		}
		else if(System.currentTimeMillis() - this.lastTick > this.tickInterval / (long)2) {
			this.showingDigits = true;
			this.lastTick = System.currentTimeMillis();
		}
	}
	else if(this.solved && (super.animPlaying == 0)) {
		this.setState(ST_FEEDBACK);
	}
}

private void drawRevealedDigit(Graphics g, Painter painter, short width, short height) {
	if(this.showingDigits) {
		ChalkBoardScreen.textBuffer.setLength(0);
		ChalkBoardScreen.textBuffer.append(((int)this.digits[this.tries]));
		QuizCanvas.drawWrappedText(g, painter, ChalkBoardScreen.textBuffer.toString(), 0, height / 2 - super.digitFont.lineHeight / 2, width, super.digitFont, this.headerFont, true, false, -1);
	}
}

private void drawDigitPicker(Graphics g, Painter painter, short width) {
	int y = this.titleImage.getHeight() + 10;
	y = QuizCanvas.drawWrappedText(g, painter, this.textBank.getText(17), 0, y, width, super.bodyFont, this.smallFont, true, false, -1);
	ChalkBoardScreen.textBuffer.setLength(0);
	ChalkBoardScreen.textBuffer.append(((int)this.pair[0]));
	QuizCanvas.drawWrappedText(g, painter, ChalkBoardScreen.textBuffer.toString(), 0, y, width, super.digitFont, this.headerFont, true, false, -1);
	y += super.digitFont.lineHeight;
	y = QuizCanvas.drawWrappedText(g, painter, "--------", 0, y, width, super.bodyFont, this.smallFont, true, false, -1);
	short unit = super.bodyFont.charWidth;
	String noneLabel = this.textBank.getText(18);
	// Reserves three character widths per option plus a 5-pixel margin, then shares the rest as
	// gaps. Example: width 176, unit 6 gives 72+5 = 77 and gap (176-77)/3 = 33, so options start
	// at x = 5, 56, 107, 158.
	int spacing = this.code2.length * unit + this.code2.length * (unit << 1);
	if(this.code2[3] == -1) {
		spacing += super.bodyFont.stringWidth(noneLabel) - unit;
	}

	spacing += 5;
	spacing = (width - spacing) / (this.code2.length - 1);
	int x = 5;
	short cursorX = 0;
	int option = 0;
	while(option < this.code2.length) {
		ChalkBoardScreen.textBuffer.setLength(0);
		ChalkBoardScreen.textBuffer.append(GameTables.lowerAlphabet[option]).append(')');
		if(this.code2[option] != -1) {
			ChalkBoardScreen.textBuffer.append(((int)this.code2[option]));
		}
		else {
			ChalkBoardScreen.textBuffer.append(noneLabel);
		}

		super.bodyFont.drawText(g, painter, x, y, ChalkBoardScreen.textBuffer.toString());
		// Records the x of the highlighted option so the chalk sprite can mark it.
		if(option == this.cursor) {
			cursorX = ((short)x);
		}

		x += spacing + unit * 3;
		++option;
	}

	y += super.bodyFont.lineHeight / 2;
	// The marker is drawn half a body line below the option row.
	this.chalkSprite.draw(g, painter, cursorX, ((short)y), ((short)0), super.animPlaying, super.animFrame, ((byte)0));
}

public final void drawHud(Graphics g, Painter painter, short width, short height) {
	if(this.active) {
		this.drawRevealedDigit(g, painter, width, height);
	}
	else {
		this.drawDigitPicker(g, painter, width);
	}

	super.drawHud(g, painter, width, height);
}

public final void drawOverlay(Graphics g, Painter painter, short width, short height) {
	super.drawOverlay(g, painter, width, height);
}

public final void handleInput(int eventType, int keyCode, int gameAction) {
	// Keys are ignored while the selection animation plays and during the reveal; only event type
	// 1 is handled.
	if(super.animPlaying != 1) {
		if(!this.active) {
			if(eventType == 1) {
				if(keyCode != Canvas.KEY_NUM4) {
					if(gameAction != Canvas.LEFT) {
						if(keyCode != Canvas.KEY_NUM6) {
							// Any key that is not right also falls through here to the select
							// check below.
							if(gameAction != Canvas.RIGHT) {
							}
							else {
								++this.cursor;
								if(this.cursor == this.code2.length) {
									this.cursor = 0;
									return;
								}

								return;
							}

							if(!(keyCode == Canvas.KEY_NUM5)) {
								if(!(gameAction == Canvas.FIRE)) {
									if(!KeyUtil.isSelectKey(keyCode, gameAction)) {
										return;
									}
								}
							}

							// `answerChosen` makes `enterFeedback` score the pick; `solved` lets
							// `tick` leave once the animation ends.
							super.answerChosen = true;
							super.animPlaying = 1;
							this.solved = true;
							super.soundPlayer.playSound("/toctoc.mid");
							return;
						}

						++this.cursor;
						if(this.cursor == this.code2.length) {
							this.cursor = 0;
							return;
						}

						return;
					}

					--this.cursor;
					if(this.cursor < 0) {
						this.cursor = ((byte)(this.code2.length - 1));
						return;
					}

					return;
				}

				--this.cursor;
				if(this.cursor < 0) {
					this.cursor = ((byte)(this.code2.length - 1));
					return;
				}

				return;
			}

			return;
		}

		return;
	}

	return;
}

public final void init() {
	this.tries = 0;
	this.showingDigits = false;
	byte[] counts = new byte[10];
	this.pair = new byte[2];
	this.digits = new byte[10];
	int i;
	for(i = 0; i < this.digits.length; ++i) {
		byte digit = ((byte)KeyUtil.randomRange(0, 9));
		this.digits[i] = digit;
		++counts[digit];
	}

	int presentCount = 0;
	int digit = 0;
	while(digit < counts.length) {
		if(counts[digit] > 0) {
			++presentCount;
		}

		++digit;
	}

	// Rows hold {digit, count}; `absent` stays null when all ten digits appeared.
	byte[][] present = new byte[presentCount][2];
	byte[][] absent = null;
	if(!(10 - presentCount == 0)) {
		absent = new byte[10 - presentCount][2];
	}

	int presentIndex = 0;
	int absentIndex = 0;
	digit = 0;
	while(true) {
		int current = digit;
		if(digit >= counts.length) {
			break;
		}

		if(counts[current] > 0) {
			present[presentIndex][0] = ((byte)current);
			present[presentIndex][1] = counts[current];
			++presentIndex;
		}
		else if(absent != null) {
			absent[absentIndex][0] = ((byte)current);
			absent[absentIndex][1] = counts[current];
			++absentIndex;
		}

		digit = current + 1;
	}

	byte[] chosen = LockPuzzleScreen.pickPair(present, absent, presentCount, 10);
	this.pair[0] = chosen[0];
	this.pair[1] = chosen[1];
	// The result holds the answer count first; the shuffle below hides its position.
	byte[] options = LockPuzzleScreen.buildSequence(chosen, present, presentCount);
	this.code2 = new byte[4];
	int next = 0;
	int remaining = 4;
	// shuffle the four options into code2
	while(true) {
		int size = remaining;
		if(remaining <= 0) {
			break;
		}

		// Moving the last unused option into the taken slot keeps the first `size-1` entries
		// unused.
		int pick = KeyUtil.randomRange(0, size - 1);
		this.code2[next++] = options[pick];
		options[pick] = options[size - 1];
		remaining = size - 1;
	}

	// Starts reveal timing from the end of setup.
	this.lastTick = System.currentTimeMillis();
}

// Collects four distinct counts: the chosen one, up to two from other present digits, the rest random.
private static byte[] buildSequence(byte[] chosen, byte[][] present, int count) {
	byte[] result = new byte[4];
	boolean[] used = new boolean[10];
	byte[][] picks;
	(picks = new byte[5][2])[0] = chosen;
	// Removes the chosen entry by reference, only when it came from `present`, so later picks
	// cannot repeat it.
	for(int i = 0; i < count; i++) {
		if(present[i] == chosen) {
			present[i] = present[count - 1];
			present[count - 1] = chosen;
			count--;
			break;
		}
	}

	used[chosen[1]] = true;
	int n;
	// A pick whose count is already used is discarded and retried with `n--`; it is still removed,
	// so the loop ends once `present` runs out.
	for(n = 1; n < 3 && count > 0; n++) {
		int pick = KeyUtil.randomRange(0, count - 1);
		picks[n] = present[pick];
		present[pick] = present[count - 1];
		present[count - 1] = picks[n];
		count--;
		if(used[picks[n][1]]) {
			n--;
		}
		else {
			used[picks[n][1]] = true;
		}
	}

	// After the loop `n` equals the number of filled picks. Example: stopping at `n` = 3 gives
	// `missing` 1 and `filled` 3; an empty `present` gives `missing` 3 and `filled` 1.
	int filled = n - 1;
	int missing = 3 - filled;
	filled++;
	byte[] pool = new byte[10];
	for(int i = 0; i < 10; i++) {
		pool[i] = (byte)i;
	}

	int poolSize = 10;
	// Moves counts already in use to the tail of the pool, so random draws come from the front
	// part.
	for(int i = 0; i < filled; i++) {
		byte value = picks[i][1];
		pool[value] = pool[poolSize - 1];
		pool[poolSize - 1] = value;
		poolSize--;
	}

	for(int i = 0; i < missing; i++) {
		int pick = KeyUtil.randomRange(0, poolSize - 1);
		byte value = pool[pick];
		pool[pick] = pool[poolSize - 1];
		pool[poolSize - 1] = value;
		poolSize--;
		// Duplicate values are dropped and the draw retried; each draw shrinks the pool.
		if(used[value]) {
			i--;
		}
		else {
			used[value] = true;
			picks[filled][1] = value;
			filled++;
		}
	}

	for(int i = 0; i < 4; i++) {
		result[i] = picks[i][1];
	}

	return result;
}

private static byte[] pickPair(byte[][] present, byte[][] absent, int presentCount, int total) {
	byte[][] candidates = new byte[3][2];
	// At least one digit is always present, because ten digits were drawn.
	int pick = KeyUtil.randomRange(0, presentCount - 1);
	byte[] entry = present[pick];
	present[pick] = present[presentCount - 1];
	present[presentCount - 1] = entry;
	candidates[0] = entry;
	// A second present entry is taken only when two exist; the range ends at `presentCount-2`,
	// excluding the entry just moved to the end.
	if(presentCount - 2 > -1) {
		pick = KeyUtil.randomRange(0, presentCount - 2);
		entry = present[pick];
		present[pick] = present[presentCount - 1];
		present[presentCount - 1] = entry;
	}
	else {
		// Here `presentCount` is 1, so `absent` holds nine entries.
		entry = absent[KeyUtil.randomRange(0, total - presentCount - 1)];
	}

	candidates[1] = entry;
	if(!(total - presentCount <= 0)) {
		candidates[2] = absent[KeyUtil.randomRange(0, total - presentCount - 1)];
	}

	// With no absent digits, candidate 2 stays null, so only indices 0 and 1 are drawn.
	return candidates[KeyUtil.randomRange(0, total - presentCount <= 0 ? 1 : 2)];
}

public final void enterTiming(byte state) {
	super.enterTiming(state);
	// Restarts reveal timing and uses the reveal limit for the first state.
	if(state == ST_INITIAL) {
		this.lastTick = System.currentTimeMillis();
		super.timeLimit = this.revealTimeLimit;
	}
	else if(state == ST_PAUSE) {
		// Shifting `lastTick` by the paused time stops a pause from ending the current flash
		// phase.
		this.lastTick += super.pausedDuration;
	}
}

public final void enterFeedback(byte state) {
	if(super.answerChosen) {
		if(this.pair[1] != this.code2[this.cursor]) {
			boolean missing = true;
			int i = 0;
			while(i < this.code2.length) {
				if(this.code2[i] == this.pair[1]) {
					missing = false;
					break;
				}
				else {
					++i;
				}
			}

			// A pick whose option is -1 also scores when the real count is not among the options.
			if(missing && this.code2[this.cursor] == -1) {
				super.correct = true;
				// Example: level 3 gives (3-1)*10 = 20 points, plus twice the displayed seconds as
				// bonus.
				super.points = ((short)((super.level - 1) * 10));
				super.timeBonus = ((short)(super.displaySeconds * 2L));
			}
			else {
				super.correct = false;
			}
		}
		else {
			super.correct = true;
			super.points = ((short)((super.level - 1) * 10));
			super.timeBonus = ((short)(super.displaySeconds * 2L));
		}
	}

	super.enterFeedback(state);
}


public final void exitEraser() {
	super.exitEraser();
}


public final byte getKind() {
	return 4;
}
}
