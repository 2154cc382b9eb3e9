/*
 * Runs an arithmetic round in which three lettered terms with coefficients form an expression,
 * their values are listed, and the player picks the total from four entries. init builds the
 * terms, computes targetSum and prepares the choices, so it must run before drawHud reads cells
 * and choices. handleInput moves a wrapping cursor and submits, and tick hands over to feedback
 * after the submit animation. enterFeedback scores the pick, counting the "other" entry as right
 * when the total is not shown. The base timer is on from construction, and setLevel chooses its
 * limit.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SumPuzzle extends ChalkBoardScreen {
    private byte[][] cells; // [0]: coefficient, [1]: value
    /**
     * Four entries; Short.MIN_VALUE marks "other", and init moves it to the last slot whenever it
     * is drawn.
     */
    private short[] choices;
    private short targetSum;
    private byte cursor = 0;
    private boolean answered = false;

    public SumPuzzle(TextTable textBank, byte level, byte code, Image boardImage,
                    BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage,
                    Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey)
    {
        super(textBank, level, code, 0, (short)92, (short)20, (short)93,
              boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, canvas, (byte)2, hintKey);
        timerEnabled = true;
    }

    /**
     * Level 3 allows 15000 ms; every other level allows 30000 ms.
     */
    public final void setLevel(byte newlevel) {
        super.setLevel(newlevel);

        switch (newlevel) {
            case 3: {
                timeLimit = 15000;
                break;
            }

            default: {
                timeLimit = 30000;
                break;
            }
        }
    }

    public final void release() {
        super.release();

        choices = null;
        cells = null;
    }

    public final void scroll() {
        super.scroll();
    }

    /**
     * Builds the expression line term by term. For example, coefficients 2, -1 and 3 give the
     * pattern 2_-_+3_=z, where each _ is that term's GameTables.charCodes entry. A '+' is added
     * before a term only when its coefficient is positive, because a negative coefficient prints
     * its own '-'.
     */
    public final void drawHud(Graphics g, Painter painter, short width, short height) {
        int yhud = titleImage.getHeight() + 10;

        yhud = QuizCanvas.drawWrappedText(g, painter, textBank.getText(94), 0, yhud, width, bodyFont, smallFont, true, false, -1);

        textBuffer.setLength(0);
        for (int i = 0; i < cells.length; ++i) {
            // a coefficient of 1 or -1 is written as its sign only
            if (cells[i][0] == 1 || cells[i][0] == -1) {
                if (cells[i][0] == -1) {
                    textBuffer.append('-');
                }
            } else {
                textBuffer.append(cells[i][0]);
            }
            textBuffer.append(GameTables.charCodes[i]);
            if (i != cells.length-1 && cells[i+1][0] > 0) {
                textBuffer.append('+');
            }
        }
        textBuffer.append('=').append('z');
        yhud = QuizCanvas.drawWrappedText(g, painter, textBuffer.toString(), 0, yhud, width, titleFont, headerFont, true, false, -1);

        textBuffer.setLength(0);
        textBuffer.append(textBank.getText(95));
        textBuffer.append(' ');
        // After text 95, lists each term's value as letter=value; for all three terms.
        for (int i = 0; i < cells.length; ++i) {
            textBuffer.append(GameTables.charCodes[i]).append('=').append(cells[i][1]).append(';');
        }
        yhud = QuizCanvas.drawWrappedText(g, painter, textBuffer.toString(), 0, yhud, width, bodyFont, smallFont, true, false, -1);

        yhud = QuizCanvas.drawWrappedText(g, painter, "--------", 0, yhud, width, bodyFont, smallFont, true, false, -1);

        short x = 0;
        short sprx = 0, spry = 0;
        String other = textBank.getText(18);
        // Lays the four entries out as two rows of two half-width columns at index i*2+j,
        // recording the cursor entry's position for the chalk sprite.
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

        super.drawHud(g, painter, width, height);
    }

    public final void drawOverlay(Graphics g, Painter painter, short width, short height) {
        super.drawOverlay(g, painter, width, height);
    }

    public final void tick() {
        super.tick();
        // Feedback starts only after the submit animation has finished.
        if (answered && animPlaying == 0) {
            setState(ST_FEEDBACK);
        }
    }

    /**
     * Ignored while animPlaying is 1. Left and right wrap the cursor over the four entries, and
     * submit only flags the answer for tick and enterFeedback.
     */
    public final void handleInput(int event, int keycode, int game_key) {
        if (animPlaying == 1) {
            return;
        }

        if (event == 1) {
            // key 4 / left moves back, key 6 / right moves on, key 5 / fire answers
            if (keycode != Canvas.KEY_NUM4 && game_key != Canvas.LEFT) {
                if (keycode != Canvas.KEY_NUM6 && game_key != Canvas.RIGHT) {
                    if (keycode == Canvas.KEY_NUM5 ||
                        game_key == Canvas.FIRE ||
                        KeyUtil.isSelectKey(keycode, game_key))  {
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
     * Each term gets a coefficient from randomRange(1, 3) with a random sign and a value from
     * randomRange(1, 5), so targetSum is at most 45 in size. For example, (2,4), (-1,5) and (3,1)
     * give 8-5+3 = 6.
     */
    public final void init() {
        cells = new byte[3][2];
        targetSum = 0;
        for (int i = 0; i < 3; ++i) {
            byte byte1 = (byte)KeyUtil.randomRange(1, 3);
            if (KeyUtil.randomRange(0, 100) < 50) {
                byte1 = (byte)-byte1;
            }
            cells[i][0] = byte1;
            byte1 = (byte)KeyUtil.randomRange(1, 5);
            cells[i][1] = byte1;
            targetSum += cells[i][0]*cells[i][1];
        }

        // Fills ten offsets from -5 to 5 with 0 skipped, so no decoy can equal the total.
        byte[] difference = new byte[10];
        {
            int ctr = 0;
            for (byte i = (byte)-5; i != 6; ++i) {
                if (i == 0) {
                    continue;
                }
                difference[ctr++] = i;
            }
        }

        // choices
        {
            short[] dst = new short[5];
            int last = difference.length;

            // Three distinct offsets are drawn without replacement; for example, a total of 6 with
            // offsets -2, 3 and 5 gives 4, 9 and 11.
            for (int i = 0; i < 3; ++i) {
                int next = KeyUtil.randomRange(0, last-1);
                dst[i] = (byte)(difference[next] + targetSum);
                difference[next] = difference[--last];
            }
            dst[3] = (byte)targetSum;
            dst[4] = Short.MIN_VALUE;

            // Four of the five entries are drawn in random order, so exactly one is left out.
            // Leaving out the total makes "other" the right answer, and leaving out "other" gives
            // four numbers that include the total.
            choices = new short[4];
            last = dst.length;
            for (int i = 0; i < choices.length; ++i) {
                int next = KeyUtil.randomRange(0, last-1);
                choices[i] = dst[next];
                dst[next] = dst[--last];
            }

            // the "other" choice always goes into the last slot
            for (int i = 0; i < choices.length-1; ++i) {
                if (choices[i] != Short.MIN_VALUE) {
                    continue;
                }
                choices[i] = choices[choices.length-1];
                choices[choices.length-1] = Short.MIN_VALUE;
                break;
            }
        }
    }

    public final void enterTiming(byte oldstate) {
        super.enterTiming(oldstate);
    }

    /**
     * A right pick scores (level-1)*15, which is 0 on level 1 and 30 on level 3, plus
     * displaySeconds; with no chosen answer the result fields are not set here.
     */
    public final void enterFeedback(byte oldstate) {
        if (answerChosen) {
            if (targetSum == choices[cursor]) {
                correct = true;
                points = (short)((level-1)*15);
                timeBonus = (short)(displaySeconds);
            } else {
                // "other" is right when the sum is not among the shown values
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
                    points = (short)((level-1)*15);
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

    public final byte getKind() { return 7; }
}
