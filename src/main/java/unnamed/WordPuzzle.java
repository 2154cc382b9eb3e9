/*
 * Runs an anagram round: for each entry of GameTables.wordRanges one word is drawn from a text
 * table and its letters shuffled, and the player types the words back in order. init loads and
 * scrambles the words, and tick checks each submitted entry after the submit animation, advancing
 * index on an exact match. When every word is solved, tick moves to feedback. drawHud shows the
 * current word's title, a separator image loaded in enterTiming, the scrambled word and the typed
 * text, and enterFeedback scores by the number of words solved.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordPuzzle extends ChalkBoardScreen {
    private byte index; /* current word; equals the word count when all are done */
    /**
     * The unscrambled words, in range order, which the typed text must equal exactly.
     */
    private String[] hints;
    /**
     * Shuffled copies of hints in the same order.
     */
    private String[] scrambled;
    /**
     * Loaded by enterTiming only while still null and dropped again by release.
     */
    private Image separator;

    public WordPuzzle(TextTable textBank, byte level, byte code, Image boardImage,
                    BitmapFont bodyFont, BitmapFont titleFont, AnimSprite characterSprite, Image bubbleImage,
                    Font smallFont, Font headerFont, QuizCanvas canvas, short hintKey)
    {
        super(textBank, level, code, 0, (short)84, (short)85, (short)86,
              boardImage, bodyFont, titleFont, characterSprite, bubbleImage, headerFont, smallFont, canvas, (byte)2, hintKey);

        animFrame = 0;
        animPlaying = 0;
    }

    /**
     * Level 3 allows 80000 ms; other levels allow 160000 ms.
     */
    public final void setLevel(byte newlevel) {
        super.setLevel(newlevel);

        switch (newlevel) {
            case 3: {
                timeLimit = 80000;
                break;
            }

            default: {
                timeLimit = 160000;
                break;
            }
        }
    }

    public final void release() {
        super.release();

        hints = null;
        separator = null;
        scrambled = null;
    }

    public final void scroll() {
        super.scroll();
    }

    /**
     * Runs the check once per submit after animPlaying returns to 0; clearing answerChosen keeps
     * the same entry from being checked twice.
     */
    public final void tick() {
        super.tick();
        if (answerChosen && animPlaying == 0) {
            // do a check
            if (QuizCanvas.typedText.toString().equals(hints[index])) {
                ++index;
            }
            QuizCanvas.resetTyping((byte)14);
            answerChosen = false;
            if (index == GameTables.wordRanges.length) {
                setState(ST_FEEDBACK);
            }
        }
    }

    public final void drawHud(Graphics g, Painter painter, short width, short height) {
        // Clamps phase to the last word once index equals the word count, so the arrays are not
        // read past their end after the final solve.
        int phase = index;
        if (index == GameTables.wordRanges.length) {
            phase--;
        }

        int yhud = (height/2-titleImage.getHeight())/2 + (bodyFont.lineHeight/2);

        textBuffer.setLength(0);
        textBuffer.append(phase+1).append('-');

        textBuffer.append(textBank.getText(GameTables.wordTitleIds[phase]));
        yhud = QuizCanvas.drawWrappedText(g, painter, textBuffer.toString(), 0, yhud, width, bodyFont, headerFont, true, false, -1);

        /* separator line */
        {
            int offset = width/2-separator.getWidth()/2;
            painter.a(g, separator, 0, 0, offset, yhud, separator.getWidth(), separator.getHeight());
            yhud += bodyFont.lineHeight/2;
        }

        /* scrambled word */
        QuizCanvas.drawWrappedText(g, painter, scrambled[phase], 0, yhud, width, titleFont, headerFont, true, false, -1);

        yhud += (bodyFont.lineHeight+bodyFont.lineHeight/4);
        yhud = QuizCanvas.drawTypedText(g, painter, titleFont, headerFont, 0, yhud, width, textBank, 0);

        // render sprite
        int s = chalkSprite.getFrameHeight((short)0)/2;
        int t = yhud + s;
        int x = width/2-chalkSprite.getFrameWidth((short)0)/2;
        chalkSprite.draw(g, painter, (short)x, (short)t, (short)0, animPlaying, animFrame, (byte)0);

        super.drawHud(g, painter, width, height);
    }

    public final void drawOverlay(Graphics g, Painter painter, short width, short height) {
        super.drawOverlay(g, painter, width, height);
    }

    /**
     * Ignored while the submit animation plays; only event 1 is handled.
     */
    public final void handleInput(int event, int keycode, int game_key) {
        if (animPlaying == 1) {
            return;
        }

        if (event == 1) {
            // fire submits unless it came from key 5, which is typed like the other digits
            if ((game_key == Canvas.FIRE && keycode != Canvas.KEY_NUM5) || KeyUtil.isSelectKey(keycode, game_key)) {
                animPlaying = 1;
                answerChosen = true;
                soundPlayer.playSound("/toctoc.mid");
            } else {
                QuizCanvas.handleDigitKey(keycode, game_key, false);
            }
        }
    }

    public final void init() {
        TextTable texttable = new TextTable();
        texttable.load(getClass().getResourceAsStream("/caos.txt"), null, 300, 261);

        hints = new String[GameTables.wordRanges.length];
        scrambled = new String[hints.length];
        for (int i = 0; i < hints.length; ++i) {
            // Word i is a random text id between wordRanges[i][0] and wordRanges[i][1] in the
            // table loaded from /caos.txt, which is released once all words are taken.
            int nrand = KeyUtil.randomRange(GameTables.wordRanges[i][0], GameTables.wordRanges[i][1]);
            hints[i] = texttable.getText(nrand);
            textBuffer.setLength(0);
            textBuffer.append(hints[i]);
            // shuffle the letters
            for (int last = textBuffer.length(); last > 0; --last) {
                // Swaps a random position among the first last characters with the final one of
                // them, shuffling the word in place in textBuffer.
                int index = KeyUtil.randomRange(0, last-1);
                char p = textBuffer.charAt(index);
                char q = textBuffer.charAt(last-1);
                textBuffer.setCharAt(index, q);
                textBuffer.setCharAt(last-1, p);
            }
            scrambled[i] = textBuffer.toString();
        }
        texttable.release();
        index = 0;
        QuizCanvas.resetTyping((byte)14);
        answerChosen = false;
    }

    public final void enterTiming(byte oldstate) {
        super.enterTiming(oldstate);

        if (separator == null) {
            try {
                separator = Image.createImage("/separateline.png");
            } catch (Exception ex) { }
        }
    }

    public final void enterFeedback(byte oldstate) {
        // Worked example: level 3 with 4 words solved scores (3-1)*5*4 = 40 points. timeBonus is a
        // quarter of displaySeconds, and failed is set while any titled word is still unsolved.
        correct = (index == hints.length);
        points = (short)((((level - 1))*5)*index);
        timeBonus = (short)(displaySeconds/4);
        if (index < GameTables.wordTitleIds.length) {
            failed = true;
        }
        super.enterFeedback(oldstate);
    }

    public final void exitEraser() {
        super.exitEraser();
    }

    public final byte getKind() { return 2; }
}
