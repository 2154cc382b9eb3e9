/*
 * Runs an arithmetic puzzle. init builds a chain of five numbers joined by the operators +, -, x
 * and :, using each operator once. It stores the chain's left-to-right result as the target, then
 * blanks the numbers and gives the player the same five numbers in shuffled order. handleInput
 * lets the player pick a number and then an empty box in the chain. Once every box is filled, it
 * either reports success through the inherited state fields or clears the chain for another try.
 * drawHud renders the number row, the chain and the target from the shared guessGrid, secretDigits
 * and checkedSlots state.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CodeBreakScreen extends ChalkBoardScreen {
    /**
     * Index into secretDigits of the number under the chalk cursor; handleInput wraps it at both
     * ends.
     */
    private byte cursorIndex = 0;
    /**
     * One flag per entry of secretDigits, true once that number has been placed in a box of the
     * chain; drawHud shows these numbers with box frame 1.
     */
    private boolean[] checkedSlots;
    /**
     * Result of the generated chain, computed before its numbers are blanked; isSolved compares
     * the player's chain against it.
     */
    private short targetValue;
    /**
     * The five chain numbers in random order, as offered to the player; the entries keep their
     * generated values for the whole round.
     */
    private byte[] secretDigits;
    /**
     * True between choosing a number and choosing its box; while it is set, left and right move
     * editRow instead of cursorIndex.
     */
    private boolean inputLocked = false;
    /**
     * Box the chosen number will go into; handleInput only ever sets it to a row whose value is 0.
     */
    private byte editRow;
    /**
     * Five rows of {operator, value}. Operator codes 0, 1, 2 and 3 mean +, -, x and :, and row 0
     * has -1 because it only starts the chain. A value of 0 marks a box the player has not filled.
     */
    private byte[][] guessGrid;
    private AnimSprite gridRenderer;

    public CodeBreakScreen(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
        super(textBank, level, code, 45000L, (short) 24, (short) 20, (short) 23, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, canvas, (byte) 3, hintKey);
        // Enables the inherited timer; displaySeconds from it becomes the time bonus on a win.
        super.timerEnabled = true;
        this.loadBoxes();
    }

    @Override
    public final void release() {
        // Drops the round's arrays and frees the box sprite; the null check covers a sprite that
        // failed to load in loadBoxes.
        super.release();
        this.secretDigits = null;
        this.guessGrid = null;
        this.checkedSlots = null;
        if (this.gridRenderer != null) {
            this.gridRenderer.release();
            this.gridRenderer = null;
        }
    }

    @Override
    public final void scroll() {
        super.scroll();
    }

    @Override
    public final void drawHud(Graphics g, Painter p, short w, short h) {
        // Divider across the middle of the screen, with the number row above it and the chain
        // below.
        QuizCanvas.drawWrappedText(g, p, "--------", 0, (h / 2), w, super.titleFont, this.headerFont, true, false, -1);
        // Each number box is one frame wide, so the row of five is centred by starting half its
        // total width left of the middle.
        int digitStepX = this.gridRenderer.getFrameWidth((short) 0);
        int digitStartX = (w >> 1) - (digitStepX * this.secretDigits.length / 2);
        int digitY = (h / 4) - (this.gridRenderer.getFrameHeight((short) 0) / 2) + this.titleImage.getHeight() / 2;
        short tempAX = 0, tempAY = 0;
        for (int i = 0; i < this.secretDigits.length; i++) {
            // Frame 1 marks a number already used in the chain, frame 0 one still available.
            this.gridRenderer.draw(g, p, (short) digitStartX, (short) digitY, (short) 0, (short) 0, (short) (this.checkedSlots[i] ? 1 : 0), (byte) 0);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.secretDigits[i]);
            // The digit is indented a fifth of the box width so it sits inside the box.
            super.titleFont.drawText(g, p, digitStartX + digitStepX / 5, digitY, this.textBuffer.toString());
            // Only the cursor box's position is kept here; the chalk is drawn once, after the
            // loop.
            if (i == this.cursorIndex) {
                tempAX = (short) (digitStartX - this.chalkSprite.getFrameWidth((short) 0) / 4);
                tempAY = (short) (digitY + (this.chalkSprite.getFrameHeight((short) 0) << 1) / 3);
            }
            digitStartX += digitStepX;
        }
        // The chalk is hidden while a box is being chosen, except while the pick animation is
        // still running.
        if (!this.inputLocked || this.animPlaying == 1) {
            this.chalkSprite.draw(g, p, tempAX, tempAY, (short) 0, this.animPlaying, this.animFrame, (byte) 0);
        }
        // Operator and box advances are each narrowed by 5 pixels, so the chain packs tighter than
        // the number row.
        int tempCW = super.bodyFont.charWidth - 5;
        int tempIW = digitStepX - 5;
        this.textBuffer.setLength(0);
        this.textBuffer.append('=').append(this.targetValue);
        // Centres the chain using five narrowed operator widths, five narrowed box widths and the
        // "=target" text. For example, box width 25 and char width 12 give 7 + 20 = 27 pixels per
        // step, 135 for all five.
        digitStartX = (w >> 1) - ((tempCW + tempIW) * this.secretDigits.length + super.titleFont.stringWidth(this.textBuffer.toString())) / 2;
        digitY = (h / 4) + (h / 2) - this.gridRenderer.getFrameHeight((short) 0) / 2;
        for (int i = 0; i < this.secretDigits.length; i++) {
            // Row 0 has no operator in front of it.
            if (i != 0) {
                this.textBuffer.setLength(0);
                int operatorChar = 0;
                switch (this.guessGrid[i][0]) {
                    case 0:
                        operatorChar = '+';
                        break;
                    case 1:
                        operatorChar = '-';
                        break;
                    case 2:
                        operatorChar = 'x';
                        break;
                    case 3:
                        operatorChar = ':';
                        break;
                }
                // Any other operator code leaves the buffer empty, so an empty string is drawn.
                if (operatorChar != 0)
                    this.textBuffer.append((char) operatorChar);
                super.titleFont.drawText(g, p, digitStartX, digitY, this.textBuffer.toString());
                digitStartX += tempCW;
            }
            this.gridRenderer.draw(g, p, (short) digitStartX, (short) digitY, (short) 0, (short) 0, (short) 0, (byte) 0);
            // While a box is being chosen, the edit row is drawn with frame 2 and previews the
            // chosen number in it.
            if (this.inputLocked && this.animPlaying != 1 && i == this.editRow) {
                this.gridRenderer.draw(g, p, (short) digitStartX, (short) digitY, (short) 0, (short) 0, (short) 2, (byte) 0);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.secretDigits[this.cursorIndex]);
                super.titleFont.drawText(g, p, digitStartX + tempIW / 5, digitY, this.textBuffer.toString());
            }
            // Filled boxes show their value; a value of 0 stays blank.
            if (this.guessGrid[i][1] != 0) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.guessGrid[i][1]);
                super.titleFont.drawText(g, p, digitStartX + tempIW / 5, digitY, this.textBuffer.toString());
            }
            digitStartX += tempIW;
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append('=').append(this.targetValue);
        super.titleFont.drawText(g, p, digitStartX, digitY, this.textBuffer.toString());
        super.drawHud(g, p, w, h);
    }

    @Override
    public final void drawOverlay(Graphics g, Painter p, short w, short h) {
        super.drawOverlay(g, p, w, h);
    }

    @Override
    public final void handleInput(int p, int k, int a) {
        // Input is ignored while the pick animation runs, and only p equal to 1 is acted on.
        if (super.animPlaying != 1) {
            if (p == 1) {
                if (!this.inputLocked) {
                    // Cursor moves wrap: left from 0 goes to the last number, and right from the
                    // last goes back to 0.
                    if (k == Canvas.KEY_NUM4 || a == Canvas.LEFT) {
                        --this.cursorIndex;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = (byte) (this.secretDigits.length - 1);
                        }
                    } else if (k == Canvas.KEY_NUM6 || a == Canvas.RIGHT) {
                        ++this.cursorIndex;
                        if (this.cursorIndex == this.secretDigits.length) {
                            this.cursorIndex = 0;
                        }
                    } else if (k == Canvas.KEY_NUM5 || a == Canvas.FIRE || KeyUtil.isSelectKey(k, a)) {
                        // Picking a used number takes it back out of the chain by clearing the
                        // first row that holds an equal value.
                        if (this.checkedSlots[this.cursorIndex]) {
                            super.animPlaying = 1;
                            this.checkedSlots[this.cursorIndex] = false;
                            for (int i = 0; i < this.guessGrid.length; ++i) {
                                if (this.guessGrid[i][1] != this.secretDigits[this.cursorIndex])
                                    continue;
                                this.guessGrid[i][1] = 0;
                                break;
                            }
                        } else {
                            // Picking an unused number marks it and starts box choice at the first
                            // empty row. Filled rows always equal the checked numbers before this
                            // one, so an empty row exists.
                            super.animPlaying = 1;
                            this.inputLocked = true;
                            this.checkedSlots[this.cursorIndex] = true;
                            this.editRow = this.firstEmptyBox();
                        }
                        soundPlayer.playSound("/toctoc.mid");
                    }
                } else if (k == Canvas.KEY_NUM4 || a == Canvas.LEFT) {
                    // Steps editRow to the previous empty box, wrapping around. The loop ends
                    // because the current editRow is itself empty.
                    boolean valid = false;
                    while (!valid) {
                        --this.editRow;
                        if (this.editRow < 0) {
                            this.editRow = (byte) (this.secretDigits.length - 1);
                        }
                        if (this.guessGrid[this.editRow][1] != 0) {
                            continue;
                        }
                        valid = true;
                    }
                } else if (k == Canvas.KEY_NUM6 || a == Canvas.RIGHT) {
                    boolean valid = false;
                    while (!valid) {
                        ++this.editRow;
                        if (this.editRow == this.secretDigits.length) {
                            this.editRow = 0;
                        }
                        if (this.guessGrid[this.editRow][1] != 0) {
                            continue;
                        }
                        valid = true;
                    }
                } else if (k == Canvas.KEY_NUM5 || a == Canvas.FIRE || KeyUtil.isSelectKey(k, a)) {
                    // Places the chosen number; its slot stays checked.
                    this.inputLocked = false;
                    this.guessGrid[this.editRow][1] = this.secretDigits[this.cursorIndex];
                    int nextEmpty = this.firstEmptyBox();
                    // No box is left empty, so the full chain is judged.
                    if (nextEmpty == -1) {
                        if (this.isSolved()) {
                            super.correct = true;
                            // The score is ten per level, so level 3 gives 30; the remaining
                            // seconds become the time bonus.
                            super.points = (short) (super.level * 10);
                            super.timeBonus = (short) displaySeconds;
                            this.setState(ST_FEEDBACK);
                        } else {
                            // A wrong full chain clears every box and every check, so the player
                            // rebuilds it from scratch.
                            super.correct = false;
                            for (int i = 0; i < this.guessGrid.length; ++i) {
                                this.guessGrid[i][1] = 0;
                                this.checkedSlots[i] = false;
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isSolved() {
        // Evaluates all four operator steps using the player's placed values.
        return this.evaluate(4) == this.targetValue;
    }

    @Override
    public final void init() {
        // Row 0 only holds the starting number; rows 1 to 4 each get an operator and a number.
        this.guessGrid = new byte[5][2];
        // Pool of the four operator codes, drawn without replacement, so each operator appears
        // exactly once in the chain.
        byte[] pool = new byte[4];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = (byte) i;
        }
        this.guessGrid[0][0] = -1;
        this.guessGrid[0][1] = (byte) KeyUtil.randomRange(1, 9);
        int poolSize = pool.length;
        for (int i = 0; i < 4; i++) {
            byte poolIdx = (byte) KeyUtil.randomRange(0, poolSize - 1);
            this.guessGrid[i + 1][0] = pool[poolIdx];
            // For division, the divisor comes from KeyUtil.divisors of the value so far, capped at
            // 9 or at that value if it is smaller. The value 1 is kept if divisors returns null.
            if (pool[poolIdx] == 3) {
                int current = this.evaluate(i);
                int limit = (current < 9) ? current : 9;
                int[] divisors = KeyUtil.divisors(current, limit);
                byte randValue = 1;
                if (divisors != null) {
                    // A first entry of 0 from divisors falls back to a random 1 to 9.
                    randValue = (divisors[0] == 0) ? (byte) KeyUtil.randomRange(1, 9) : (byte) divisors[(byte) KeyUtil.randomRange(0, divisors.length - 1)];
                }
                this.guessGrid[i + 1][1] = randValue;
            } else {
                this.guessGrid[i + 1][1] = (byte) KeyUtil.randomRange(1, 9);
            }
            // Removes the drawn operator by moving the last pool entry into its slot. For example,
            // pool {0,1,2,3} with index 1 drawn becomes {0,3,2,-1} with size 3.
            poolSize--;
            pool[poolIdx] = pool[poolSize];
            pool[poolSize] = -1;
        }
        // The target is fixed before the values are shuffled out and blanked.
        this.targetValue = (short) this.evaluate(4);
        this.shuffleDigits();
        this.checkedSlots = new boolean[5];
        // Clears the values but keeps the operators, which stay visible in the chain.
        for (int i = 0; i < this.guessGrid.length; i++) {
            this.guessGrid[i][1] = 0;
        }
    }

    /**
     * Returns the first row whose value is 0, or -1 when every box is filled; handleInput takes -1
     * as the signal to judge the chain.
     */
    private byte firstEmptyBox() {
        byte freeIndex = -1;
        for (byte i = 0; i < this.guessGrid.length; i++) {
            if (this.guessGrid[i][1] == 0) {
                freeIndex = i;
                break;
            }
        }
        return freeIndex;
    }

    /**
     * The box strip is split 3 by 1, and drawHud uses frames 0, 1 and 2 for plain, used and
     * being-edited boxes. A load failure is swallowed and leaves gridRenderer null.
     */
    private void loadBoxes() {
        try {
            this.gridRenderer = new AnimSprite(new Image[]{Image.createImage("/casillanum.png")}, new short[][]{{3, 1}}, new byte[]{1});
            this.gridRenderer.defineAnimation((short) 0, (short) 0, (short) 0, (short) 3, (byte) 1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the five values, then deals them out. Each pick takes a random index among the values
     * left and fills the hole with the last remaining one, so each value is used exactly once.
     */
    private void shuffleDigits() {
        this.secretDigits = new byte[5];
        byte[] temp = new byte[5];
        for (int i = 0; i < 5; i++) {
            temp[i] = this.guessGrid[i][1];
        }
        int remaining = 5;
        for (int i = 0; i < 5; i++) {
            int idx = KeyUtil.randomRange(0, remaining - 1);
            this.secretDigits[i] = temp[idx];
            temp[idx] = temp[remaining - 1];
            --remaining;
        }
    }

    /**
     * Applies rows 1 to nSteps left to right, with no operator precedence, starting from row 0's
     * value. Row 0's -1 operator matches no case, so the first pass changes nothing. For example,
     * 5, +3, x2, :4, -1 gives 8, 16, 4 and then 3.
     */
    private int evaluate(int nSteps) {
        int result = this.guessGrid[0][1];
        for (int i = 0; i < nSteps + 1; i++) {
            byte operand = this.guessGrid[i][1];
            switch (this.guessGrid[i][0]) {
                case 0:
                    result += operand;
                    break;
                case 1:
                    result -= operand;
                    break;
                case 2:
                    result *= operand;
                    break;
                // This is integer division truncating toward zero, so 7 : 2 gives 3.
                case 3:
                    // division by zero yields Integer.MIN_VALUE
                    result = operand != 0 ? result / operand : Integer.MIN_VALUE;
                    break;
            }
        }
        return result;
    }

    @Override
    public final void enterTiming(byte subState) {
        super.enterTiming(subState);
    }

    @Override
    public final void enterFeedback(byte subState) {
        super.enterFeedback(subState);
    }

    @Override
    public final void exitEraser() {
        super.exitEraser();
    }

    @Override
    public final byte getKind() {
        return 8;
    }
}
