/*
 * Runs a two-phase letter memory quiz. First, init fills a 25-cell grid with distinct letter
 * indices, none equal to a hidden target, and builds four answer choices. The target may or may
 * not be among them, and -1 stands for "none of these". While memorizing is true, drawHud shows
 * the grid and input is ignored. tick ends that phase once memorizeTimeout has passed, swaps
 * timeLimit to answerTimeout and turns the timer on. In the answer phase, handleInput moves a
 * cursor over the choices, and one selection scores the round and moves to ST_FEEDBACK.
 * enterTiming restarts phaseStartTime at the initial state and pushes it forward after a pause, so
 * paused time does not count toward the memorize limit.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridPickScene extends ChalkBoardScreen {
    /**
     * Index into choices, kept in 0..3 by handleInput.
     */
    private byte cursor;
    /**
     * Picks which screen drawHud shows and whether handleInput reacts at all.
     */
    private boolean memorizing;
    private long memorizeTimeout;
    private long answerTimeout;

    /**
     * Set by init when the target survives into choices; it decides whether the target or the -1
     * entry is the correct pick.
     */
    private boolean hasTarget;
    private byte[] grid;
    private byte target;
    /**
     * Four letter indices shown as a 2x2 block; -1 marks the "none" option.
     */
    private byte[] choices;
    /**
     * Start of the current phase; enterTiming shifts it forward by the paused time.
     */
    private long phaseStartTime;
    private boolean timerRunning;


    public GridPickScene(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
        super(textBank, level, code, 0, (short) 101, (short) 15, (short) 102, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, canvas, (byte) 3, hintKey);
        this.cursor = 0;
        this.memorizing = true;
        // durations in milliseconds
        this.timeLimit = 5000L;
        // Keeps the 5 second answer limit, because enterTiming replaces timeLimit with
        // memorizeTimeout at ST_INITIAL and tick restores this value afterwards.
        this.answerTimeout = this.timeLimit;
        this.memorizeTimeout = 20000L;
        this.timerRunning = false;
        // The timer stays off while memorizing; tick switches it on when the answer phase starts.
        this.timerEnabled = false;
    }

    public final void release() {
        super.release();
        this.grid = null;
        this.choices = null;
    }

    public final void scroll() {
        super.scroll();
    }

    public final void tick() {
        super.tick();
        if (this.memorizing) {
            // Measured against memorizeTimeout directly, not timeLimit, so the 20 second memorize
            // window holds whatever timeLimit holds.
            if (System.currentTimeMillis() - this.phaseStartTime > this.memorizeTimeout) {
                this.memorizing = false;
                this.timeLimit = this.answerTimeout;
                this.timerEnabled = true;
                this.pause();
                // Restarting the clock here measures the answer phase from the switch rather than
                // from scene start.
                this.phaseStartTime = System.currentTimeMillis();
            }
        } else if (this.timerRunning && this.animPlaying == 0) {
            this.setState(ST_FEEDBACK);
        }
    }

    private void drawMemorize(Graphics graphics, Painter painter, short width) {
        int y = 15 + this.titleImage.getHeight();
        for (int i = 0; i < 5; ++i) {
            textBuffer.setLength(0);
            for (int j = 0; j < 5; ++j) {
                // Reads the grid column-major, so row 0 shows grid[0], grid[5], grid[10], grid[15]
                // and grid[20].
                textBuffer.append(GameTables.upperAlphabet[this.grid[i + j * 5]]);
                textBuffer.append(" ");
            }
            y = QuizCanvas.drawWrappedText(graphics, painter, textBuffer.toString(), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
        }
    }

    private void drawAnswer(Graphics graphics, Painter painter, short width) {
        int y = 15 + this.titleImage.getHeight();
        y = QuizCanvas.drawWrappedText(graphics, painter, textBank.getText(103), 0, y, width, this.bodyFont, this.smallFont, true, false, -1);
        y = QuizCanvas.drawWrappedText(graphics, painter, "--------", 0, y, width, this.bodyFont, this.smallFont, true, false, -1);
        final String noneLabel = textBank.getText(18);
        short cursorX = 0;
        short cursorY = 0;
        // With four choices, length / 2 is 2, giving two rows of two: indices 0,1 on the first row
        // and 2,3 on the second.
        for (int i = 0; i < this.choices.length / 2; ++i) {
            short x = 0;
            for (int j = 0; j < this.choices.length / 2; ++j) {
                final int choiceIndex = i * (this.choices.length / 2) + j;
                textBuffer.setLength(0);
                // The label letter comes from the choice's position, so choiceIndex 2 reads "c)".
                textBuffer.append(GameTables.lowerAlphabet[choiceIndex]).append(')');
                if (this.choices[choiceIndex] != -1) {
                    textBuffer.append(GameTables.upperAlphabet[this.choices[choiceIndex]]);
                } else {
                    textBuffer.append(noneLabel);
                }
                QuizCanvas.drawWrappedText(graphics, painter, textBuffer.toString(), x, y, width / 2, this.bodyFont, this.smallFont, true, false, -1);
                // Only the cell under the cursor has its position kept; the chalk sprite is drawn
                // there after the loop.
                if (choiceIndex == this.cursor) {
                    cursorX = x;
                    cursorY = (short) y;
                }
                x += (short) (width / 2);
            }
            y += this.bodyFont.lineHeight;
        }
        this.chalkSprite.draw(graphics, painter, cursorX, cursorY, (short) 0, this.animPlaying, this.animFrame, (byte) 0);
    }

    public final void drawHud(Graphics graphics, Painter painter, short width, short height) {
        if (this.memorizing) {
            this.drawMemorize(graphics, painter, width);
        } else {
            this.drawAnswer(graphics, painter, width);
        }
        super.drawHud(graphics, painter, width, height);
    }

    public final void drawOverlay(Graphics graphics, Painter painter, short width, short height) {
        super.drawOverlay(graphics, painter, width, height);
    }

    public final void handleInput(int type, int keyCode, int gameAction) {
        // While the selection animation plays, every key is dropped, so one answer cannot be sent
        // twice.
        if (this.animPlaying == 1) {
            return;
        }
        if (!this.memorizing) {
            if (type == 1) {
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    // 3 is the last index of the four choices.
                    if (this.cursor < 3) {
                        ++this.cursor;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || KeyUtil.isSelectKey(keyCode, gameAction)) {
                    this.animPlaying = 1;
                    soundPlayer.playSound("/toctoc.mid");
                    boolean correct;
                    if (this.hasTarget) {
                        correct = this.target == this.choices[this.cursor];
                    } else {
                        // -1 marks the "none of these" choice
                        correct = -1 == this.choices[this.cursor];
                    }
                    if (correct) {
                        this.correct = true;
                        // For example, level 3 gives 25 points and level 2 gives 0; a display of 4
                        // seconds adds a time bonus of 20.
                        this.points = (short) ((this.level - 2) * 25);
                        this.timeBonus = (short) (this.displaySeconds * 5L);
                    } else {
                        this.correct = false;
                    }
                    // Any selection ends the round, right or wrong.
                    this.setState(ST_FEEDBACK);
                }
            }
        }
    }

    public final void init() {
        this.grid = new byte[25];
        this.choices = new byte[4];
        // The target is drawn first so the grid loop below can exclude it.
        this.target = (byte) KeyUtil.randomRange(0, 25);
        this.hasTarget = false;
        for (int i = 0; i < this.grid.length; ++i) {
            final byte candidate = (byte) KeyUtil.randomRange(0, 25);
            if (candidate != this.target) {
                boolean unique = true;
                for (int j = 0; j < i; ++j) {
                    if (this.grid[j] == candidate) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    this.grid[i] = candidate;
                } else {
                    // Decrementing i retries the same cell until a letter not yet used, and not
                    // the target, comes up.
                    --i;
                }
            } else {
                --i;
            }
        }
        // Slots 0..2 take distinct non-target letters, slot 3 the target and slot 4 the -1 "none"
        // entry.
        final byte[] options = new byte[5];
        for (int k = 0; k < 3; ++k) {
            final byte candidate = (byte) KeyUtil.randomRange(0, 25);
            if (candidate != this.target) {
                boolean unique = true;
                for (int l = 0; l < k; ++l) {
                    if (options[l] == candidate) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    options[k] = candidate;
                } else {
                    --k;
                }
            } else {
                --k;
            }
        }
        options[3] = this.target;
        options[4] = -1;
        // Swaps the target into a random slot among the first four; the distractor it displaces
        // moves to slot 3.
        final byte targetSlot = (byte) KeyUtil.randomRange(0, 3);
        options[3] = options[targetSlot];
        options[targetSlot] = this.target;
        // drop one random option by shifting the rest left
        for (byte shift = (byte) KeyUtil.randomRange(0, 4); shift < 4; ++shift) {
            options[shift] = options[shift + 1];
        }
        for (int index = 0; index < 4; ++index) {
            this.choices[index] = options[index];
            if (this.choices[index] == this.target) {
                this.hasTarget = true;
            }
        }
    }

    public final void enterTiming(final byte state) {
        // At ST_INITIAL the memorize phase starts, so timeLimit takes the memorize length before
        // the base class sees the state.
        if (state == ST_INITIAL) {
            this.phaseStartTime = System.currentTimeMillis();
            this.timeLimit = this.memorizeTimeout;
        } else if (state == ST_PAUSE) {
            // Moving the start forward by the pause length keeps paused time out of the elapsed
            // check in tick.
            this.phaseStartTime += this.pausedDuration;
        }
        super.enterTiming(state);
    }

    public final void enterFeedback(final byte state) {
        super.enterFeedback(state);
    }

    public final void exitEraser() {
        super.exitEraser();
    }

    public final byte getKind() {
        return 5;
    }

}
