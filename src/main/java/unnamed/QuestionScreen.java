/*
 * Runs a sequence puzzle. init builds six codes from 0 to 7 by stepping around a cycle of eight,
 * alternating two random step sizes. The first five codes are shown as cards, a question-mark card
 * stands in for the sixth, and four lettered choices include the sixth code. handleInput moves a
 * chalk cursor over the choices and, on the one pick allowed, sets the inherited correct, points
 * and timeBonus fields before going to ST_FEEDBACK. drawHud reads the codes built by init and the
 * sprite and image loaded by loadBackground.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestionScreen extends ChalkBoardScreen {
    /**
     * Index of the choice under the chalk cursor, 0 to 3.
     */
    private byte cursorIndex = 0;
    private boolean answerLocked = false;
    /**
     * Six codes from 0 to 7; index 5 is the answer and is never drawn.
     */
    private byte[] questionCodes;
    /**
     * Four distinct candidate codes, exactly one of them equal to questionCodes[5].
     */
    private byte[] letterChoices;
    public AnimSprite cardRenderer;
    public Image questionMarkImage;

    public QuestionScreen(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
        super(textBank, level, code, 10000L, (short) 104, (short) 85, (short) 105, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, canvas, (byte) 3, hintKey);
        super.timerEnabled = true;
        this.loadBackground();
    }

    @Override
    public final void release() {
        super.release();
        this.questionCodes = null;
        this.letterChoices = null;
        if (this.cardRenderer != null) {
            this.cardRenderer.release();
            this.cardRenderer = null;
        }
        this.questionMarkImage = null;
    }

    @Override
    public final void scroll() {
        super.scroll();
    }

    @Override
    public final void drawHud(Graphics g, Painter p, short w, short h) {
        String questionText = textBank.getText(106);
        // Left margin that would centre four cards; the layout below also uses it as the
        // horizontal step between cards.
        int cellSizeX = (w >> 1) - this.cardRenderer.getFrameWidth((short) 0) * this.letterChoices.length / 2;
        int cardY = h / 4 - this.cardRenderer.getFrameHeight((short) 0) / 2;
        // The first three codes go on the top row and codes 3 and 4 on a second row at twice
        // cardY. Card frames are code + 1 because frame 0 is the blank card.
        for (int i = 0; i < this.questionCodes.length - 1; ++i) {
            if (i < 3) {
                this.cardRenderer.draw(g, p, (short) (cellSizeX * (i + 1) + 5 * i), (short) cardY, (short) 0, (short) 0, (short) (this.questionCodes[i] + 1), (byte) 0);
                continue;
            }
            this.cardRenderer.draw(g, p, (short) (cellSizeX * (i - 2) + 5 * (i - 3)), (short) (cardY << 1), (short) 0, (short) 0, (short) (this.questionCodes[i] + 1), (byte) 0);
        }
        // Blank card in the sixth code's place, with the question mark drawn 5 pixels inside it.
        this.cardRenderer.draw(g, p, (short) (cellSizeX * 3 + 10), (short) (cardY << 1), (short) 0, (short) 0, (short) 0, (byte) 0);
        int qmw = this.questionMarkImage.getWidth();
        int qmh = this.questionMarkImage.getHeight();
        p.a(g, this.questionMarkImage, 0, 0, cellSizeX * 3 + 10 + 5, (cardY << 1) + 5, qmw, qmh);
        // drawWrappedText returns the y at which the choice cards are placed below the question
        // text.
        int textY = QuizCanvas.drawWrappedText(g, p, questionText, 0, cardY * 3, w, super.bodyFont, this.smallFont, true, false, -1);
        for (int i = 0; i < this.letterChoices.length; ++i) {
            this.cardRenderer.draw(g, p, (short) (cellSizeX * (i + 1) - 5), (short) textY, (short) 0, (short) 0, (short) (this.letterChoices[i] + 1), (byte) 0);
        }
        textY += (cardY << 2) / 5;
        // Labels A to D come from upperAlphabet by position, not from the codes.
        for (int i = 0; i < this.letterChoices.length; ++i) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(GameTables.upperAlphabet[i]);
            QuizCanvas.drawWrappedText(g, p, this.textBuffer.toString(), cellSizeX * i - 5, textY, w / 2, super.bodyFont, this.smallFont, true, false, -1);
        }
        textY += super.bodyFont.lineHeight / 2;
        // The chalk points at the card under the cursor, and also shows while the pick animation
        // runs.
        if (!this.answerLocked || super.animPlaying == 1) {
            this.chalkSprite.draw(g, p, (short) ((this.cursorIndex + 1) * cellSizeX - 5), (short) textY, (short) 0, super.animPlaying, this.animFrame, (byte) 0);
        }
        super.drawHud(g, p, w, h);
    }

    @Override
    public final void drawOverlay(Graphics g, Painter p, short w, short h) {
        super.drawOverlay(g, p, w, h);
    }

    @Override
    public final void handleInput(int p, int k, int a) {
        // Ignored during the pick animation; only p equal to 1 is acted on.
        if (super.animPlaying != 1) {
            if (p == 1) {
                // Left and right wrap over the four choices.
                if (k == Canvas.KEY_NUM4 || a == Canvas.LEFT) {
                    --this.cursorIndex;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = (byte) (this.letterChoices.length - 1);
                    }
                } else if (k == Canvas.KEY_NUM6 || a == Canvas.RIGHT) {
                    ++this.cursorIndex;
                    if (this.cursorIndex == this.letterChoices.length) {
                        this.cursorIndex = 0;
                    }
                } else if (k == Canvas.KEY_NUM5 || a == Canvas.FIRE || KeyUtil.isSelectKey(k, a)) {
                    // A single pick ends the question, right or wrong.
                    super.animPlaying = 1;
                    soundPlayer.playSound("/toctoc.mid");
                    if (this.questionCodes[5] == this.letterChoices[this.cursorIndex]) {
                        super.correct = true;
                        super.points = (short) (super.level * 10);
                        // The bonus here is twice the remaining seconds, so 7 seconds give 14.
                        super.timeBonus = (short) (displaySeconds * 2L);
                    } else {
                        super.correct = false;
                    }
                    this.setState(ST_FEEDBACK);
                }
            }
        }
    }

    @Override
    public final void init() {
        // Both step sizes are 1 to 7, never 0 or 8, so consecutive codes always differ; the start
        // can be any of 0 to 7.
        byte seed0 = (byte) KeyUtil.randomRange(1, 7);
        byte seed1 = (byte) KeyUtil.randomRange(1, 7);
        byte seed2 = (byte) KeyUtil.randomRange(0, 7);
        this.questionCodes = new byte[6];
        this.letterChoices = new byte[4];
        // Steps alternate seed0 and seed1. For example, start 6 with steps 1 and 2 gives 6, 7, 1,
        // 2, 4, 5, so the answer is 5.
        this.questionCodes[0] = seed2;
        this.questionCodes[1] = (byte) ((seed2 + seed0) % 8);
        this.questionCodes[2] = (byte) ((seed2 + seed0 + seed1) % 8);
        this.questionCodes[3] = (byte) ((seed2 + 2 * seed0 + seed1) % 8);
        this.questionCodes[4] = (byte) ((seed2 + 2 * seed0 + 2 * seed1) % 8);
        this.questionCodes[5] = (byte) ((seed2 + 3 * seed0 + 2 * seed1) % 8);
        // Draws three distinct distractors by rejection: i steps back whenever a draw equals the
        // answer or an earlier distractor. Seven non-answer codes exist, so three can always be
        // found.
        for (int i = 0; i < 3; ++i) {
            byte candidate = (byte) KeyUtil.randomRange(0, 7);
            if (candidate == this.questionCodes[5]) {
                --i;
                continue;
            }
            boolean duplicate = false;
            for (int j = 0; j < i; ++j) {
                if (this.letterChoices[j] != candidate)
                    continue;
                duplicate = true;
                break;
            }
            if (!duplicate) {
                this.letterChoices[i] = candidate;
                continue;
            }
            --i;
        }
        // Puts the answer at index 3, then swaps it with a random index, so it can land in any of
        // the four positions. When 3 is drawn, the swap leaves it in place.
        byte correctAnswer = this.questionCodes[5];
        this.letterChoices[3] = correctAnswer;
        byte swapIdx = (byte) KeyUtil.randomRange(0, 3);
        this.letterChoices[3] = this.letterChoices[swapIdx];
        this.letterChoices[swapIdx] = correctAnswer;
    }

    /**
     * The card sheet is split 3 by 3. A failed load is swallowed and leaves either field null.
     */
    private void loadBackground() {
        try {
            this.cardRenderer = new AnimSprite(new Image[]{Image.createImage("/quesitos.png")}, new short[][]{{3, 3}}, new byte[]{1});
            this.questionMarkImage = Image.createImage("/interrogante.png");
        } catch (Exception ignored) {
        }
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
        return 1;
    }
}
