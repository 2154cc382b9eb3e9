/*
 * Runs a memory arithmetic round in which a starting number and nine signed operands flash one at
 * a time, and then the player picks the final result from four entries. setLevel fills cells with
 * a level-specific mix of operations, computes targetSum with evaluate and builds the choices, so
 * init must have allocated cells before setLevel runs. tick drives the flashing through step,
 * showing and timeA. Once the show time has passed, tick switches to the choice phase, swaps in
 * the answer time limit and pauses. handleInput moves a wrapping cursor over a 2 by 2 grid and
 * submits, and enterFeedback scores the pick, counting the "other" entry as right when the result
 * is not shown.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps its own phase flags on top of the base screen's timer fields timeLimit, timerStartTime and
 * timerEnabled, and moves them from a show phase to an answer phase.
 */
public final class OperatorPuzzle extends ChalkBoardScreen {
    private byte[][] cells; // [0]: sig, [1]: val
    /**
     * Four answer entries drawn as a 2 by 2 grid; Short.MIN_VALUE marks the "other" entry, which
     * makeChoices puts in the last slot whenever it is present.
     */
    private short[] choices;
    private byte step; // nth cell, nth operation
    /**
     * True while the cell at step is on screen, false during the gap of delay/2 between cells and
     * after the last cell.
     */
    private boolean showing;
    /**
     * Start in milliseconds of the current show or gap interval; enterTiming moves it forward by
     * the paused time when resuming.
     */
    private long timeA;
    /**
     * Milliseconds each cell stays visible, set in setLevel so that ten cells with their
     * half-delay gaps take about the show time.
     */
    private long delay;
    private short targetSum;
    /**
     * True during the show phase, when input is ignored and drawHud paints the flashing value
     * instead of the choices.
     */
    private boolean ticking;
    /**
     * Time limit of the show phase, put into timeLimit by enterTiming on entry from ST_INITIAL.
     */
    private long biggerRefTime;
    /**
     * Time limit of the answer phase, put back into timeLimit by tick when the show phase ends.
     */
    private long smallerRefTime;
    /**
     * Index into choices of the highlighted entry.
     */
    private byte cursor;
    /**
     * Set on submit; tick moves to feedback once the chalk animation has stopped.
     */
    private boolean answered;

    public OperatorPuzzle(TextTable textBank, byte level, byte code, Image boardImage,
                    BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage,
                    Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey)
    {
        super(textBank, level, code, 0, (short)22, (short)20, (short)21,
              boardImage, bodyFont, titleFont, characterSprite, bubbleImage, headerFont, smallFont, canvas, (byte)1, hintKey);
    }

    /**
     * Needs cells already allocated by init, because each makeLevel method writes into it. Levels
     * 2 and 3 have their own operation sets and times, and any other value falls back to the level
     * 1 settings.
     */
    public final void setLevel(byte newlevel) {
        super.setLevel(newlevel);

        long answerTime = 0, showTime = 0;

        switch (newlevel) {
            case 2: {
                makeLevel2Operations();
                showTime = 30000;
                answerTime = 15000;
                break;
            }

            case 3: {
                makeLevel3Operations();
                showTime = 20000;
                answerTime = 10000;
                break;
            }

            default: {
                makeLevel1Operations();
                showTime = 40000;
                answerTime = 20000;
                break;
            }
        }

        // evaluate(9) applies the operations of cells 1 to 9 to the starting value in cells[0][1],
        // so the choices are built around the final result.
        targetSum = (short)evaluate(9);
        makeChoices();

        // For now timeLimit holds the answer time; enterTiming replaces it with the show time when
        // timing starts from ST_INITIAL.
        timeLimit = smallerRefTime = answerTime;
        biggerRefTime = showTime;
        ticking = true;

        // Level 1 gives 40000/10 = 4000, then 4000*2/3 = 2666 ms per cell; each cell plus its gap
        // takes 1.5 times that, so ten cells take about 39990 ms. Level 3 gives 2000, then 1333
        // ms.
        delay = biggerRefTime/10L;
        delay = delay*2/3L;

        cursor = 0;
        answered = false;
        timerEnabled = false;
        // Starts by showing the cell at step, which init set to 0, so the starting value appears
        // first.
        showing = true;
    }

    public final void release() {
        super.release();

        cells = null;
        choices = null;
    }

    public final void scroll() {
        super.scroll();
    }

    public final void tick() {
        super.tick();
        // while ticking, the operations are shown one after another, then the choices
        if (ticking) {
            if (showing) {
                // After delay ms the current cell is hidden and step advances, so the next cell is
                // ready but stays hidden until the gap ends.
                if (System.currentTimeMillis() - timeA > delay) {
                    showing = false;

                    step += 1;
                    if (step > 9) {
                        showing = false;
                    }
                    timeA = System.currentTimeMillis();
                }
            } else {
                // Gap of delay/2 ms. At step 10 all ten cells have been shown, and the screen
                // stays blank until the show time, counted from timerStartTime, has passed.
                if (System.currentTimeMillis() - timeA > (delay/2)) {
                    if (step == 10) {
                        showing = false;
                        if (System.currentTimeMillis() - timerStartTime > timeLimit) {
                            // Ends the show phase: the choices become visible and input is
                            // accepted, the answer time takes over timeLimit, and the base timer
                            // is enabled before pause is called.
                            ticking = false;
                            timeLimit = smallerRefTime;
                            timerEnabled = true;
                            pause();
                        }
                    } else {
                        // showing only becomes true while step is below 10, so paintValue never
                        // reads past cells[9].
                        showing = true;
                        timeA = System.currentTimeMillis();
                    }
                }
            }
        } else if (answered && animPlaying == 0) {
            // Feedback waits until animPlaying is back to 0, so the submit animation finishes
            // first.
            setState(ST_FEEDBACK);
        }
    }

    /**
     * Draws the current cell as its sign character followed by its value, centred vertically. Cell
     * 0 has op -1, which matches no case, so the starting value appears without a sign. For
     * example, op 2 with value 4 prints "x4".
     */
    private void paintValue(Graphics g, Painter painter, short width, short height) {
        if (showing) {
            int col_sig = 0;
            textBuffer.setLength(0);
            switch (cells[step][0]) {
                case 0:{
                    col_sig = '+';
                    break;
                }

                case 1: {
                    col_sig = '-';
                    break;
                }

                case 2: {
                    col_sig = 'x';
                    break;
                }

                case 3: {
                    col_sig = ':';
                    break;
                }
            }

            if (col_sig != 0) {
                textBuffer.append((char)col_sig);
            }
            textBuffer.append(cells[step][1]);

            QuizCanvas.drawWrappedText(g, painter, textBuffer.toString(), 0, (height/2)-(digitFont.lineHeight/2), width, digitFont, headerFont, true, false, -1);
        }
    }

    /**
     * Draws the prompt, a dashed rule and then the choices in rows of choices.length/2 entries,
     * each entry half the width wide and labelled from GameTables.lowerAlphabet. The chalk sprite
     * is drawn at the position recorded for the cursor entry; for example, index 3 is row 1,
     * column 1.
     */
    private void paintOptions(Graphics g, Painter painter, short width) {
        int yhud = titleImage.getHeight() + 10;

        yhud = QuizCanvas.drawWrappedText(g, painter, textBank.getText(19), 0, yhud, width, bodyFont, smallFont, true, false, -1);
        yhud = QuizCanvas.drawWrappedText(g, painter, "--------", 0, yhud, width, bodyFont, smallFont, true, false, -1);

        {
            short x = 0;
            short sprx = 0, spry = 0;
            String other = textBank.getText(18);
            for (int i = 0; i < (choices.length/2); ++i) {
                x = 0;
                for (int j = 0; j < (choices.length/2); ++j) {
                    int index = i*(choices.length/2)+j;
                    textBuffer.setLength(0);
                    textBuffer.append(GameTables.lowerAlphabet[index]).append(')');
                    // -32768 marks the "other" choice
                    if (choices[index] != Short.MIN_VALUE) {
                        textBuffer.append(choices[index]);
                    } else {
                        textBuffer.append(other);
                    }
                    QuizCanvas.drawWrappedText(g, painter, textBuffer.toString(), x, yhud, (short)(width/2), bodyFont, smallFont, true, false, -1);
                    if (index == cursor) {
                        sprx = x;
                        spry = (short)yhud;
                    }
                    x += (short)(width/2);
                }
                yhud += bodyFont.lineHeight;
            }

            chalkSprite.draw(g, painter, sprx, spry, (short)0, animPlaying, animFrame, (byte)0);
        }
    }

    /**
     * Paints only the flashing value during the show phase and only the choice grid afterwards,
     * then the base HUD.
     */
    public final void drawHud(Graphics g, Painter painter, short width, short height) {
        if (ticking) {
            paintValue(g, painter, width, height);
        } else {
            paintOptions(g, painter, width);
        }

        super.drawHud(g, painter, width, height);
    }

    public final void drawOverlay(Graphics g, Painter painter, short width, short height) {
        super.drawOverlay(g, painter, width, height);
    }

    /**
     * Ignores input during the show phase and while the submit animation plays. Only event 1 is
     * handled, and the cursor wraps, so moving left from 0 lands on 3.
     */
    public final void handleInput(int event, int keycode, int game_key) {
        if (animPlaying == 1 || ticking) {
            return;
        }

        if (event == 1) {
            // key 4 / left moves back, key 6 / right moves on, key 5 / fire answers
            if (keycode != Canvas.KEY_NUM4 && game_key != Canvas.LEFT) {
                if (keycode != Canvas.KEY_NUM6 && game_key != Canvas.RIGHT) {
                    if (keycode == Canvas.KEY_NUM5 ||
                        game_key == Canvas.FIRE ||
                        KeyUtil.isSelectKey(keycode, game_key))  {
                        // Submitting only flags the answer and starts the animation; the pick is
                        // scored later in enterFeedback, after tick sees the animation end.
                        answerChosen = true;
                        animPlaying = 1;
                        answered = true;
                        soundPlayer.playSound("/toctoc.mid");
                    }
                } else {
                    cursor++;
                    if (cursor == choices.length) {
                        cursor = 0;
                    }
                }
            } else {
                cursor--;
                if (cursor < 0) {
                    cursor = (byte)(choices.length - 1);
                }
            }
        }
    }

    /**
     * Resets step, hides the display and allocates the ten cells that setLevel then fills, so this
     * must run before setLevel.
     */
    public final void init() {
        step = 0;
        showing = false;

        // 0-9 pending will be filled
        cells = new byte[10][2];

        timeA = System.currentTimeMillis();
    }

    private void makeChoices() {
        choices = new short[4];
        // the result and three nearby values, one of them may be replaced by "other" (-32768)
        short[] blender = new short[5];
        blender[0] = targetSum;
        {
            // The candidate decoys are the 20 values within 10 of the result, excluding the result
            // itself: targetSum-1 to targetSum-10 and targetSum+1 to targetSum+10.
            short[] temp = new short[10 + 10];
            {
                for (int i = 0; i < (10); ++i) {
                    temp[i] = (short)(targetSum - (i + 1));
                }
                for (int i = 0; i < 10; ++i) {
                    temp[i + 10] = (short)(targetSum + (i + 1));
                }
            }
            int last = temp.length;
            // Draws three distinct decoys by replacing each pick with the last unused candidate
            // and shrinking last.
            for (int i = 1; i < 4; ++i) {
                int index = KeyUtil.randomRange(0, last - 1);
                blender[i] = temp[index];
                temp[index] = temp[--last];
            }
        }
        blender[blender.length-1] = Short.MIN_VALUE;
        {
            // The index from 0 to 4 chooses what "other" replaces. At 0 the result is removed, so
            // "other" becomes the right answer. At 1 to 3 a decoy is removed. At 4 nothing
            // changes, and only four numbers reach choices.
            int index = KeyUtil.randomRange(0, blender.length-1);
            blender[index] = blender[blender.length-1];
        }

        System.arraycopy(blender, 0, choices, 0, choices.length);

        // Moves the "other" marker, if any, to the last slot of choices and pulls blender[3] into
        // its place, leaving last as the count of numbers still to place. For example, blender 12,
        // 9, MIN, 20 becomes 12, 9, 20 with choices[3] = MIN and last = 3.
        int last = choices.length;
        for (int i = 0; i < last; ++i) {
            if (blender[i] != Short.MIN_VALUE) {
                continue;
            }
            blender[i] = blender[last-1];
            choices[last-1] = Short.MIN_VALUE;
            last -= 1;
            break;
        }

        // shuffle the remaining values into the front slots
        for (int index = 0; last > 0; --last) {
            // Each pass takes a random entry among the first last entries of blender and fills the
            // hole with the final one of them, so the numbers come out in random order.
            int rand = KeyUtil.randomRange(0, last-1);
            choices[index++] = blender[rand];
            blender[rand] = blender[last-1];
        }
    }

    /**
     * Fills all ten values, including the starting value in cells[0], from randomRange(1, 19). It
     * then deals nine signs into cells 1 to 9 in shuffled order: four additions, four subtractions
     * and one more of either kind.
     */
    private void makeLevel1Operations() {
        for (int i = 0; i < cells.length; ++i) {
            byte byte1 = (byte)KeyUtil.randomRange(1, 19);
            cells[i][1] = byte1;
        }

        byte[] difference = new byte[3*3];
        int last = difference.length-1;

        for (int i = 0; i < 4; ++i) {
            difference[i] = (byte)0;
        }
        for (int i = 4; i < 4*2; ++i) {
            difference[i] = (byte)1;
        }

        // the last sign is random
        if (KeyUtil.randomRange(0, 100) < 50) {
            difference[last] = (byte)0;
        } else {
            difference[last] = (byte)1;
        }

        // Draws signs without replacement: the picked sign goes to cell i+1, and the last still
        // unused sign moves into its place.
        for (int i = 0; i< (difference.length); ++i) {
            byte next = (byte)KeyUtil.randomRange(0, difference.length-i-1);
            cells[i+1][0] = difference[next];
            difference[next] = difference[difference.length-i-1];
        }
        // Cell 0 gets op -1, which evaluate and paintValue both treat as no operation.
        cells[0][0] = (byte)-1;
    }

    /**
     * Deals three additions, three subtractions and three multiplications into cells 1 to 9 in
     * shuffled order, then sets the starting value from randomRange(1, 19).
     */
    private void makeLevel2Operations() {
        byte[] difference = new byte[3*3];

        for (int i = 0; i < 3; ++i) {
            difference[i] = (byte)0;
        }
        for (int i = 3; i < 3*2; ++i) {
            difference[i] = (byte)1;
        }
        for (int i = 3*2; i < 3*3; ++i) {
            difference[i] = (byte)2;
        }

        for (int i = 0; i< (difference.length); ++i) {
            byte next = (byte)KeyUtil.randomRange(0, difference.length-i-1);
            cells[i+1][0] = difference[next];

            byte spread = 2;
            byte byte1 = (byte)1;
            byte byte2 = (byte)10;
            // Add and subtract operands range from 1 to 10+9 = 19, while multiply operands range
            // from 1 to 10 >> (2-1) = 5.
            if (difference[next] != 2) {
                byte2 += 9; // more spread
            } else {
                byte2 = (byte)(byte2 >> (spread-1));
            }
            byte1 = (byte)KeyUtil.randomRange(byte1, byte2);
            cells[i+1][1] = byte1;

            difference[next] = difference[difference.length-i-1];
        }
        cells[0][0] = (byte)-1;
        cells[0][1] = (byte)KeyUtil.randomRange(1, 19);
    }

    /**
     * Uses two of each of the four operations plus a ninth sign that is add, subtract or multiply,
     * never divide, all dealt in shuffled order into cells 1 to 9.
     */
    private void makeLevel3Operations() {
        byte[] sequence = new byte[3*3];
        int last = sequence.length-1;
        {
            for (int i = 0; i < 2; ++i) {
                sequence[i] = (byte)0;
            }
            for (int i = 2; i < 2*2; ++i) {
                sequence[i] = (byte)1;
            }
            for (int i = 2*2; i < 2*3; ++i) {
                sequence[i] = (byte)2;
            }
            for (int i = 2*3; i < 2*4; ++i) {
                sequence[i] = (byte)3;
            }
            // the last sign is add, subtract or multiply
            {
                int rand = 0;
                // A rand below 33 gives add, 33 to 65 gives subtract, and 66 or more gives
                // multiply.
                if ((rand = (KeyUtil.randomRange(0, 99))) < 33) {
                    sequence[last] = (byte)0;
                } else if (rand < 66) {
                    sequence[last] = (byte)1;
                } else {
                    sequence[last] = (byte)2;
                }
            }
        }

        {
            {
                cells[0][0] = (byte)-1;
                cells[0][1] = (byte)KeyUtil.randomRange(1, 19);
            }

            for (int i = 0; i< (sequence.length); ++i) {
                // Picks from sequence[0..last], then copies sequence[last] into the hole and marks
                // the vacated tail with -1, so each sign is used once.
                byte next = (byte)KeyUtil.randomRange(0, last);
                cells[i+1][0] = sequence[next];


                byte byte1 = 1;
                byte byte2 = 19;

                if (sequence[next] == 3) {
                    // divide only by a divisor of the running value
                    int prev = evaluate(i);
                    int[] nth = KeyUtil.divisors(prev, prev < 10 ? prev : 10);
                    // A null array gives divisor 1, and a leading 0 falls back to randomRange(1,
                    // 19); otherwise a random entry of the returned array becomes the divisor.
                    if (nth != null) {
                        if (nth[0] != 0) {
                            byte index = (byte)KeyUtil.randomRange(0, nth.length-1);
                            cells[i+1][1] = (byte)nth[index];
                        } else {
                            cells[i+1][1] = (byte)KeyUtil.randomRange(1, 19);
                        }
                    } else {
                        cells[i+1][1] = (byte)1;
                    }
                } else if (sequence[next] == 2) {
                    // Multiply operands stay within randomRange(1, 5).
                    cells[i+1][1] = (byte)KeyUtil.randomRange(1, 5);
                } else {
                    cells[i+1][1] = (byte)KeyUtil.randomRange(byte1, byte2);
                }

                sequence[next] = sequence[last];
                sequence[last] = (byte)-1;
                last--;
            }
        }
    }

    /**
     * Runs cells 0 to steps in order; cell 0 has op -1, so its value only seeds carry. Division
     * truncates toward zero, as Java int division does. For example, seed 7, then +5, then :3
     * gives 12 and then 4.
     */
    private int evaluate(int steps) {
        // applies the operations left to right, starting with the first value
        int carry = cells[0][1];
        for (int i = 0; i < steps + 1; ++i) {
            byte value = cells[i][1];
            byte op = cells[i][0];
            switch (op) {
                case 0: {
                    carry = carry + value;
                    break;
                }

                case 1: {
                    carry = carry - value;
                    break;
                }

                case 3: {
                    carry = carry / value;
                    break;
                }

                case 2: {
                    carry = carry * value;
                    break;
                }

                default: {
                    break;
                }
            }
        }

        return carry;
    }

    /**
     * From ST_INITIAL the interval clock restarts and the show time becomes the limit. From
     * ST_PAUSE, timeA moves forward by pausedDuration, so the current cell or gap keeps the time
     * it had left.
     */
    public final void enterTiming(byte oldstate) {
        super.enterTiming(oldstate);

        if (oldstate == ST_INITIAL) {
            timeA = System.currentTimeMillis();
            timeLimit = biggerRefTime;
        } else if (oldstate == ST_PAUSE) {
            timeA += pausedDuration;
        }
    }

    /**
     * With no answer chosen, correct, points and timeBonus are not set here before the base call.
     * A right pick scores level*10 (for example, 30 on level 3) plus displaySeconds as time bonus.
     */
    public final void enterFeedback(byte oldstate) {
        if (answerChosen) {
            if (targetSum == choices[cursor]) {
                correct = true;
                points = (short)(level*10);
                timeBonus = (short)(displaySeconds);
            } else {
                // "other" is right when the result is not among the shown values
                boolean correctAnswerNotDisplayed = true;
                for (int i = 0; i < choices.length; ++i) {
                    if (choices[i] == targetSum) {
                        correctAnswerNotDisplayed = false;
                        break;
                    }
                }
                if (correctAnswerNotDisplayed &&
                    choices[cursor] == Short.MIN_VALUE)
                {
                    correct = true;
                    points = (short)(level*10);
                    timeBonus = (short)(displaySeconds);
                } else {
                    correct = false;
                }
            }
        }


        super.enterFeedback(oldstate);
    }

    public final void exitEraser() {
        super.exitEraser();
    }

    public final byte getKind() { return 6; }
}
