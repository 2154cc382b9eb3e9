/*
 * Runs a picture-logic puzzle on a 3x3 grid of sprite frames. init picks three distinct frames and
 * lays them out in one of two fixed patterns in which every row and column holds each frame once.
 * It then hides one cell and builds four candidates, one of them the hidden frame. drawHud draws
 * the grid with a question image in the hidden cell, then the candidates with letter labels and a
 * cursor. handleInput wraps the cursor over the candidates, and one selection scores the answer
 * and moves to ST_FEEDBACK. Unlike the memory scenes, the timer is on from construction, and
 * setLevel sets its length.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SymbolPuzzleScene extends ChalkBoardScreen {
    /**
     * Nine frame indices for the grid, row by row.
     */
    private byte[] symbols;
    /**
     * Grid cell drawn as the question image; its frame is the answer.
     */
    private byte targetIndex;
    /**
     * Four candidate frames, exactly one equal to the hidden cell's frame.
     */
    private byte[] guesses;
    public AnimSprite symbolSheet;
    public Image questionImage;
    private byte cursor;
    private boolean timerRunning;


    public SymbolPuzzleScene(TextTable textBank, byte level, byte code, Image boardImage, BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage, Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey) {
        super(textBank, level, code, 0L, (short) 107, (short) 85, (short) 108, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, headerFont, smallFont, canvas, (byte) 1, hintKey);
        this.cursor = 0;
        this.timerRunning = false;
        // There is no memorize phase, so the countdown runs from the start.
        this.timerEnabled = true;

        // Loads the symbol sheet and question image that drawHud needs; exceptions are caught
        // inside loadBackground.
        loadBackground();
    }

    public final void release() {
        super.release();
        this.symbols = null;
        this.guesses = null;
        if (this.symbolSheet != null) {
            this.symbolSheet.release();
            this.symbolSheet = null;
        }
        this.questionImage = null;
    }

    public final void scroll() {
        super.scroll();
    }

    public final void setLevel(byte difficulty) {
        super.setLevel(difficulty);
        // durations in milliseconds
        switch (difficulty) {
            case 2: {
                this.timeLimit = 15000L;
                break;
            }
            case 3: {
                this.timeLimit = 10000L;
                break;
            }
            default: {
                this.timeLimit = 20000L;
                break;
            }
        }
        this.cursor = 0;
        this.timerRunning = false;
    }

    public final void drawHud(Graphics graphics, Painter painter, short width, short height) {
        final String s = "--------";
        // Grid geometry scales with the screen. For example, width 240 gives left 60 and a column
        // step of 40, so cell 4 (row 1, column 1) is drawn at x = 100.
        final int left = width / 4;
        final int top = height / 5;
        final int columnStep = width / 6;
        final int rowStep = height / 9;
        final int imageWidth = this.questionImage.getWidth();
        final int imageHeight = this.questionImage.getHeight();
        // 3x3 grid of symbols, the target cell shows the question mark
        for (int i = 0; i < this.symbols.length; ++i) {
            // Each branch picks the row from i / 3 and the column from i minus the row start.
            if (i != this.targetIndex) {
                if (i < 3) {
                    this.symbolSheet.draw(graphics, painter, (short) (left + i * columnStep), (short) top, (short) 0, (short) 0, (short) this.symbols[i], (byte) 0);
                } else if (i < 6) {
                    this.symbolSheet.draw(graphics, painter, (short) (left + (i - 3) * columnStep), (short) (top + rowStep), (short) 0, (short) 0, (short) this.symbols[i], (byte) 0);
                } else {
                    this.symbolSheet.draw(graphics, painter, (short) (left + (i - 6) * columnStep), (short) (top + (rowStep << 1)), (short) 0, (short) 0, (short) this.symbols[i], (byte) 0);
                }
            } else if (i < 3) {
                // The question image is offset 5 pixels right and down inside its cell.
                painter.a(graphics, this.questionImage, 0, 0, left + i * columnStep + 5, top + 5, imageWidth, imageHeight);
            } else if (i < 6) {
                painter.a(graphics, this.questionImage, 0, 0, left + (i - 3) * columnStep + 5, top + rowStep + 5, imageWidth, imageHeight);
            } else {
                painter.a(graphics, this.questionImage, 0, 0, left + (i - 6) * columnStep + 5, top + (rowStep << 1) + 5, imageWidth, imageHeight);
            }
        }
        // The separator sits three row steps below the grid top, just under the last grid row.
        int y = QuizCanvas.drawWrappedText(graphics, painter, s, 0, top + rowStep * 3, width, this.bodyFont, this.smallFont, true, false, -1);
        for (int j = 0; j < this.guesses.length; ++j) {
            this.symbolSheet.draw(graphics, painter, (short) (left + j * columnStep - 10), (short) y, (short) 0, (short) 0, (short) this.guesses[j], (byte) 0);
        }
        y += rowStep;
        for (int k = 0; k < this.guesses.length; ++k) {
            textBuffer.setLength(0);
            textBuffer.append(GameTables.upperAlphabet[k]);
            // Each label is drawn one column step left of its candidate, so label A for candidate
            // 0 is at left - columnStep - 10.
            QuizCanvas.drawWrappedText(graphics, painter, textBuffer.toString(), left + (k - 1) * columnStep - 10, y, width / 2, this.bodyFont, this.smallFont, true, false, -1);
        }
        y += this.bodyFont.lineHeight / 2;
        if (!this.timerRunning || this.animPlaying == 1) {
            // The cursor follows the candidates' x spacing, cursor * columnStep + left - 10.
            this.chalkSprite.draw(graphics, painter, (short) (this.cursor * columnStep + left - 10), (short) y, (short) 0, this.animPlaying, this.animFrame, (byte) 0);
        }
        super.drawHud(graphics, painter, width, height);
    }

    public final void drawOverlay(Graphics graphics, Painter painter, short width, short height) {
        super.drawOverlay(graphics, painter, width, height);
    }

    public final void handleInput(int type, int keyCode, int gameAction) {
        if (this.animPlaying == 1) {
            return;
        }
        if (type == 1) {
            if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                // Moving left from 0 wraps to the last candidate, and moving right from the last
                // wraps to 0.
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = (byte) (this.guesses.length - 1);
                }
            } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                ++this.cursor;
                if (this.cursor == this.guesses.length) {
                    this.cursor = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || KeyUtil.isSelectKey(keyCode, gameAction)) {
                this.animPlaying = 1;
                soundPlayer.playSound("/toctoc.mid");
                // The pick is right when the candidate frame equals the hidden cell's frame;
                // points are level*10 and the bonus equals the seconds shown.
                if (this.symbols[this.targetIndex] == this.guesses[this.cursor]) {
                    this.correct = true;
                    this.points = (short) (this.level * 10);
                    this.timeBonus = (short) this.displaySeconds;
                } else {
                    this.correct = false;
                }
                this.setState(ST_FEEDBACK);
            }
        }
    }

    public final void init() {
        // A value of 1 selects the first layout; anything else selects the second.
        final byte combo = (byte) KeyUtil.randomRange(1, 2);
        this.targetIndex = (byte) KeyUtil.randomRange(0, 8);
        final byte[] palette = new byte[3];
        this.symbols = new byte[9];
        this.guesses = new byte[4];
        // Retries a slot until its frame differs from the ones already chosen, so the three frames
        // are distinct.
        for (int i = 0; i < 3; ++i) {
            final byte candidate = (byte) KeyUtil.randomRange(0, 7);
            boolean unique = true;
            for (int j = 0; j < i; ++j) {
                if (palette[j] == candidate) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                palette[i] = candidate;
            } else {
                --i;
            }
        }
        // In both layouts each row and each column contains all three frames, which makes the
        // hidden cell deducible.
        if (combo == 1) {
            this.symbols[0] = palette[0];
            this.symbols[5] = palette[0];
            this.symbols[7] = palette[0];
            this.symbols[1] = palette[1];
            this.symbols[3] = palette[1];
            this.symbols[8] = palette[1];
            this.symbols[2] = palette[2];
            this.symbols[4] = palette[2];
            this.symbols[6] = palette[2];
        } else {
            this.symbols[1] = palette[0];
            this.symbols[5] = palette[0];
            this.symbols[6] = palette[0];
            this.symbols[2] = palette[1];
            this.symbols[3] = palette[1];
            this.symbols[7] = palette[1];
            this.symbols[0] = palette[2];
            this.symbols[4] = palette[2];
            this.symbols[8] = palette[2];
        }
        final byte answer = this.symbols[this.targetIndex];
        // Distractors must differ from the answer and from each other, so only one candidate is
        // correct.
        for (int k = 0; k < 3; ++k) {
            final byte candidate = (byte) KeyUtil.randomRange(0, 7);
            if (candidate != answer) {
                boolean unique = true;
                for (int l = 0; l < k; ++l) {
                    if (this.guesses[l] == candidate) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    this.guesses[k] = candidate;
                } else {
                    --k;
                }
            } else {
                --k;
            }
        }
        this.guesses[3] = answer;
        // Swaps the answer into a random slot among the four; the distractor it displaces moves to
        // slot 3.
        final byte answerSlot = (byte) KeyUtil.randomRange(0, 3);
        this.guesses[3] = this.guesses[answerSlot];
        this.guesses[answerSlot] = answer;
    }

    private void loadBackground() {
        try {
            this.symbolSheet = new AnimSprite(new Image[]{Image.createImage("/hojas.png")}, new short[][]{new short[]{4, 2}}, new byte[]{1});
            this.questionImage = Image.createImage("/interrogante.png");
        } catch (Exception ex) {
        }
    }

    public final void enterTiming(final byte state) {
        super.enterTiming(state);
    }

    public final void enterFeedback(final byte state) {
        super.enterFeedback(state);
    }

    public final void exitEraser() {
        super.exitEraser();
    }

    public final byte getKind() {
        return 0;
    }
}
