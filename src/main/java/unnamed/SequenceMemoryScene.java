/*
 * Runs a spot-the-changes memory quiz over eight letters. init picks eight random letters and
 * marks targetCount distinct positions, then builds a second row in which only the marked
 * positions hold a different letter. setLevel chooses the memorize and answer durations. drawHud
 * shows the original row while memorizing, then the altered row with a cursor and dash marks.
 * handleInput toggles selections. When as many are selected as there are changes, it compares them
 * with the marked positions. A match scores and ends the round; a mismatch clears the selections,
 * and the third mismatch ends the round as wrong.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SequenceMemoryScene extends ChalkBoardScreen {
    private byte cursor;
    private boolean memorizing;
    private long memorizeTimeout;
    private long answerTimeout;

    /**
     * True at each position where guesses differs from symbols.
     */
    private boolean[] marked;
    private byte[] symbols;
    /**
     * Number of changed positions, shown to the player; reaching it in selectedCount triggers a
     * check.
     */
    private byte targetCount;
    private byte selectedCount;
    /**
     * The player's toggled positions, compared one to one with marked.
     */
    private boolean[] selected;
    private byte[] guesses;

    /**
     * Counts wrong full selections; the third one ends the round.
     */
    private byte failedRounds;
    private boolean timerRunning;
    private long phaseStartTime;

    public SequenceMemoryScene(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
        super(textBank, level, code, 0, (short) 96, (short) 15, (short) 97, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, headerFont, smallFont, canvas, (byte) 1, hintKey);
        this.cursor = 0;
        this.timerRunning = false;
        this.timerEnabled = false;
    }

    public final void setLevel(byte difficulty) {
        super.setLevel(difficulty);

        // durations in milliseconds
        long memorizeParam;
        long answerParam;
        // Difficulty 2 gives 8 s to memorize and 20 s to answer, 3 gives 5 s and 15 s, and any
        // other value gives 10 s and 25 s.
        switch (difficulty) {
            case 2: {
                memorizeParam = 8000L;
                answerParam = 20000L;
                break;
            }
            case 3: {
                memorizeParam = 5000L;
                answerParam = 15000L;
                break;
            }
            default: {
                memorizeParam = 10000L;
                answerParam = 25000L;
                break;
            }
        }
        // timeLimit only holds the answer length for a moment: enterTiming at ST_INITIAL swaps in
        // memorizeTimeout, and tick brings answerTimeout back.
        this.timeLimit = answerParam;

        this.answerTimeout = this.timeLimit;
        this.memorizeTimeout = memorizeParam;
        // Resets the phase and cursor so each setLevel call starts in the memorize phase.
        this.memorizing = true;
        this.cursor = 0;
        this.timerRunning = false;
    }

    public final void release() {
        super.release();
        this.symbols = null;
        this.guesses = null;
        this.marked = null;
    }

    public final void scroll() {
        super.scroll();
    }

    public final void tick() {
        super.tick();
        if (this.memorizing) {
            // Compared with timeLimit, which enterTiming set to memorizeTimeout when the scene
            // entered ST_INITIAL.
            if (System.currentTimeMillis() - this.phaseStartTime > this.timeLimit) {
                this.memorizing = false;
                this.timeLimit = this.answerTimeout;
                this.timerEnabled = true;
                this.pause();
                this.phaseStartTime = System.currentTimeMillis();
            }
        } else if (this.timerRunning && this.animPlaying == 0) {
            this.setState(ST_FEEDBACK);
        }
    }

    private void drawMemorize(Graphics graphics, Painter painter, short width) {
        int y = 10 + this.titleImage.getHeight();
        y += 30;
        y = QuizCanvas.drawWrappedText(graphics, painter, textBank.getText(98), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
        textBuffer.setLength(0);
        for (int i = 0; i < this.symbols.length; i++) {
            textBuffer.append(GameTables.upperAlphabet[this.symbols[i]]);
        }
        QuizCanvas.drawWrappedText(graphics, painter, textBuffer.toString(), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
    }

    private void drawAnswer(Graphics graphics, Painter painter, short width) {
        int y = 20 + this.titleImage.getHeight();
        y += 30;
        // Shows the label with the change count, for example the label followed by " : 3".
        final StringBuffer sb = new StringBuffer(String.valueOf(textBank.getText(100)));
        sb.append(" : ");
        sb.append(this.targetCount);
        y = QuizCanvas.drawWrappedText(graphics, painter, sb.toString(), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
        y = QuizCanvas.drawWrappedText(graphics, painter, textBank.getText(99), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
        textBuffer.setLength(0);
        for (int i = 0; i < this.guesses.length; i++) {
            textBuffer.append(GameTables.upperAlphabet[this.guesses[i]]);
        }
        final int lettersY = QuizCanvas.drawWrappedText(graphics, painter, textBuffer.toString(), 0, y, width, this.bodyFont, this.headerFont, true, false, -1);
        final String mark = "-";
        for (int i = 0; i < this.selected.length; i++) {
            if (this.selected[i]) {
                // Each dash sits 8 pixels per position from x = -30, so position 5 is marked at x
                // = 10, just above the letter row.
                QuizCanvas.drawWrappedText(graphics, painter, mark, (i << 3) - 30, lettersY - 5, width, this.bodyFont, this.headerFont, true, false, -1);
            }
        }
        if (!this.timerRunning || animPlaying == 1) {
            // The cursor steps 8 pixels per letter from x = 40, so cursor 2 is drawn at x = 56.
            this.chalkSprite.draw(graphics, painter, (short) (40 + (this.cursor << 3)), (short) lettersY, (short) 0, animPlaying, animFrame, (byte) 0);
        }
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
        if (animPlaying == 1) {
            return;
        }
        if (!this.memorizing) {
            if (type == 1) {
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    // 7 is the last of the eight positions.
                    if (this.cursor < 7) {
                        ++this.cursor;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || KeyUtil.isSelectKey(keyCode, gameAction)) {
                    // Fire toggles the position; only a newly selected position plays the sound
                    // and can trigger the check.
                    this.selected[this.cursor] = !this.selected[this.cursor];
                    if (this.selected[this.cursor]) {
                        ++this.selectedCount;
                        animPlaying = 1;
                        soundPlayer.playSound("/toctoc.mid");
                        // Nothing is judged until exactly targetCount positions are selected.
                        if (this.selectedCount == this.targetCount) {
                            if (this.selectionMatchesChanges()) {
                                this.correct = true;
                                this.points = (short) (this.level * 10);
                                // Uses long arithmetic before narrowing. For example, 9 seconds
                                // with 3 changes gives 9*2*3/3 = 18; with 2 changes, 36/3 = 12.
                                this.timeBonus = (short) (this.displaySeconds * 2L * this.targetCount / 3L);
                                this.setState(ST_FEEDBACK);
                                return;
                            }
                            this.correct = false;
                            // A wrong full selection clears every selection and the count, so the
                            // player starts the next try from nothing.
                            for (int i = 0; i < this.selected.length; ++i) {
                                this.selectedCount = 0;
                                this.selected[i] = false;
                            }
                            ++this.failedRounds;
                            if (this.failedRounds == 3) {
                                this.setState(ST_FEEDBACK);
                            }
                        }
                    } else {
                        // Deselecting undoes the count without playing the animation or checking.
                        --this.selectedCount;
                    }
                }
            }
        }
    }

    // true when exactly the changed positions are selected
    private boolean selectionMatchesChanges() {
        // Every position is compared, so one missing or extra selection fails the check.
        for (int i = 0; i < this.marked.length; ++i) {
            if (this.marked[i] != this.selected[i]) {
                return false;
            }
        }
        return true;
    }

    public final void init() {
        this.symbols = new byte[8];
        this.guesses = new byte[8];
        this.marked = new boolean[8];
        this.selected = new boolean[8];
        this.targetCount = (byte) KeyUtil.randomRange(1, 4);
        this.selectedCount = 0;
        this.failedRounds = 0;
        for (int i = 0; i < this.marked.length; ++i) {
            this.marked[i] = false;
            this.selected[i] = false;
        }
        // Letters may repeat within the row.
        for (int i = 0; i < this.symbols.length; ++i) {
            final byte symbol = (byte) KeyUtil.randomRange(0, 25);
            this.symbols[i] = symbol;
        }
        // A position already marked makes i step back, so exactly targetCount distinct positions
        // end up marked.
        for (int i = 0; i < this.targetCount; ++i) {
            final byte position = (byte) KeyUtil.randomRange(0, 7);
            if (!this.marked[position]) {
                this.marked[position] = true;
            } else {
                --i;
            }
        }
        for (int i = 0; i < this.guesses.length; ++i) {
            if (this.marked[i]) {
                final byte guess = (byte) KeyUtil.randomRange(0, 25);
                // A replacement equal to the original letter would hide the change, so the same
                // position is drawn again.
                if (guess == this.symbols[i]) {
                    --i;
                } else {
                    this.guesses[i] = guess;
                }
            } else {
                this.guesses[i] = this.symbols[i];
            }
        }
    }

    public final void enterTiming(final byte state) {
        // Same timing rule as the memorize phase needs: start the clock and use the memorize
        // length until tick switches phases.
        if (state == ST_INITIAL) {
            this.phaseStartTime = System.currentTimeMillis();
            this.timeLimit = this.memorizeTimeout;
        } else if (state == ST_PAUSE) {
            // Shifting the start by the pause length keeps paused time out of the memorize check.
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
        return 3;
    }
}
