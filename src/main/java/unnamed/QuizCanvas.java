/*
 * Runs the quiz. A thread runs run(), which ticks the current exercise screen under the canvas
 * lock and then repaints about every 40 ms. The state byte picks the page that paint draws and how
 * keyPressed reacts: profile list, name entry, main menu, play with its pause menu, end page or
 * records. A game goes through levels 1 to 3, and each level plays, in kind order, the kinds whose
 * FIRST_LEVELS entry is at most that level. nextExercise builds each exercise screen,
 * finishExercise scores it and spends the spare failure, and endGame hands the results to
 * SaveStore. typedText, maxTyping and lineBuffer are static and shared by name typing and the
 * static drawing helpers.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class QuizCanvas extends Canvas implements Runnable {

	// states
	protected static final byte ST_MENU = 0;
	protected static final byte ST_PLAY = 1;
	protected static final byte ST_END = 2;
	protected static final byte ST_PROFILES = 3;
	protected static final byte ST_NAME = 4;
	protected static final byte ST_RECORDS = 5;
	// the level at which each kind of exercise first plays
	public static final byte[] FIRST_LEVELS = new byte[]{1, 3, 2, 1, 2, 3, 1, 2, 3};
	// the hint page of each kind
	public static final short[] HINT_IDS = new short[]{113, 114, 115, 116, 117, 118, 119, 120, 121};
	// texts of the canvas
	protected static final short TX_TITLE = 35;
	protected static final short TX_NEW_GAME = 36;
	protected static final short TX_SOUND_ON = 37;
	protected static final short TX_SOUND_OFF = 38;
	protected static final short TX_EXIT = 39;
	protected static final short TX_CONTINUE = 40;
	protected static final short TX_SAVE_QUIT = 41;
	protected static final short TX_PAUSE = 42;
	protected static final short TX_GAME_OVER = 43;
	protected static final short TX_SCORE = 44;
	protected static final short TX_ALL_DONE = 45;
	protected static final short TX_PRESS_OK = 46;
	protected static final short TX_PLAYERS = 47;
	protected static final short TX_NEW_PROFILE = 48;
	protected static final short TX_YOUR_NAME = 49;
	protected static final short TX_NAME_TAKEN = 50;
	protected static final short TX_NOT_SAVED = 51;
	protected static final short TX_RECORDS = 52;
	protected static final short TX_DELETE = 53;
	protected static final short TX_NO_SAVE = 54;
	protected static final short TX_TOP_RECORD = 55;
	protected static final short TX_PERSONAL_BEST = 56;
	protected static final short TX_LAST_RESULTS = 57;
	/**
	 * The cursor indexes these arrays, and choose receives the text id, so each id doubles as the
	 * item's action. TX_SOUND_ON stands for the sound toggle in either state, and menuLabels shows
	 * TX_SOUND_OFF's text while sound is off.
	 */
	protected static final short[] MENU_ITEMS = new short[]{TX_NEW_GAME, TX_CONTINUE, TX_RECORDS, TX_SOUND_ON, TX_DELETE, TX_EXIT};
	/**
	 * Shown in ST_PLAY while the screen is paused.
	 */
	protected static final short[] PAUSE_ITEMS = new short[]{TX_CONTINUE, TX_SOUND_ON, TX_SAVE_QUIT};
	/**
	 * The most chars handleDigitKey lets a profile name reach.
	 */
	protected static final byte NAME_LENGTH = 10;
	/**
	 * Colour of lines drawn with the system font, used when the bitmap font lacks a char.
	 */
	protected static final int CHALK_COLOR = 0xF4F4EC;
	/**
	 * Milliseconds within which a repeat of the same number key cycles the last letter instead of
	 * typing a new one.
	 */
	protected static final long TAP_DELAY = 1000;

	// game
	public short score;
	/**
	 * 0-based index into the list from SaveStore.loadIndex; loadTotals and loadSlots are called
	 * with it plus one.
	 */
	public int profileIndex;
	public String profileName;
	public byte level;
	/**
	 * How many exercises of the current level have started; it is incremented before createScreen,
	 * so each screen gets the count including itself.
	 */
	public byte subLevel;
	/**
	 * Category totals: finishExercise picks one by the kind divided by 3.
	 */
	public int pointsA;
	public int pointsB;
	public int pointsC;
	/**
	 * True while the game can still absorb one failed exercise.
	 */
	public boolean spareFailure;
	public boolean soundOn = true;
	/**
	 * Set only when level 3 runs out of kinds; it picks the all-done title over game over.
	 */
	public boolean completed;
	public boolean newTopRecord;
	public boolean newPersonalBest;

	// text being typed with the number keys
	public static StringBuffer typedText = new StringBuffer();
	/**
	 * The length handleDigitKey stops appending at.
	 */
	public static byte maxTyping;
	/**
	 * Scratch buffer reused by paint, drawMenu, loadRecords and drawTypedText; its content lasts
	 * only until the next of them clears it.
	 */
	public static StringBuffer lineBuffer = new StringBuffer();

	// common resources
	public QuizMidlet midlet;
	public Painter painter;
	public TextTable textBank;
	public BitmapFont bodyFont;
	public BitmapFont titleFont;
	public Image boardImage;
	public Image bubbleImage;
	public AnimSprite characterSprite;
	public Font smallFont;
	public Font headerFont;
	public Player player;
	public SaveStore store;
	public String[] profiles;
	public Vector recordLines;
	// a text that answers the last choice, 0 for none
	public short notice;

	/**
	 * The running exercise; releaseScreen sets it to null.
	 */
	public ChalkBoardScreen screen;
	public byte state;
	/**
	 * Highlighted menu line, reset to 0 by setState.
	 */
	public byte cursor;
	public boolean running;

	public QuizCanvas(QuizMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		painter = new Painter();
		textBank = new TextTable();
		// Each line of the file is one text, and its line number is the id used by the TX_
		// constants.
		textBank.load(getClass().getResourceAsStream("/texts.txt"), "UTF-8", 130, 200);
		// Both bitmap fonts are taken to hold the 95 printable ASCII chars from ' ' to '~' in
		// order, so a glyph's position is its char minus ' '.
		StringBuffer printable = new StringBuffer();
		for (char c = ' '; c <= '~'; c++) {
			printable.append(c);
		}
		bodyFont = loadFont("/bodyfont.png", (short)0, printable.toString());
		titleFont = loadFont("/titlefont.png", (short)0, printable.toString());
		try {
			boardImage = Image.createImage("/pizarra.png");
			bubbleImage = Image.createImage("/bocadillo.png");
			// One sheet of one frame with one animation, so drawing sheet 0, animation 0, frame 0
			// shows the whole image.
			characterSprite = new AnimSprite(
					new Image[]{
							Image.createImage("/personaje.png")
						}
					, new short[][]{
							{1, 1}//cols, rows
						}
					, new byte[]{1});
		} catch (IOException e) {
		}
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		store = new SaveStore();
		// Given the canvas, so that stored options such as the sound choice hold after a restart.
		store.loadOptions(this);
		// The app opens on the profile page, and setState loads the profile list for it.
		setState(ST_PROFILES);
	}

	public void run() {
		running = true;
		while (running) {
			// keyPressed, keyReleased and paint are synchronized on the canvas too, so none of
			// them runs in the middle of a tick.
			synchronized (this) {
				tick();
			}
			repaint();
			// Waits for the paint to finish before sleeping, so one frame is drawn per tick.
			serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	public void tick() {
		if (state == ST_PLAY) {
			screen.update();
			// The exercise is scored and the next one or the end page set up in the same tick that
			// sees it finished.
			if (screen.finished) {
				finishExercise();
			}
		}
	}

	public final void setState(byte newState) {
		state = newState;
		// A new page starts on its first item with no notice from the page before.
		cursor = 0;
		notice = 0;
		if (state == ST_PROFILES) {
			// Reloaded on each visit, so a profile just registered or removed shows.
			profiles = SaveStore.loadIndex();
		}
	}

	/**
	 * Starts a game at the first exercise of level 1.
	 */
	public void newGame() {
		score = 0;
		pointsA = 0;
		pointsB = 0;
		pointsC = 0;
		spareFailure = true;
		completed = false;
		level = 1;
		subLevel = 0;
		nextExercise();
	}

	/**
	 * Starts the exercise after the subLevel ones started in the level: the kinds whose
	 * first level is at most this one play in kind order; after the last, the next level.
	 */
	public void nextExercise() {
		// Counts the playable kinds up to the subLevel-th. Example at level 2: the playable kinds
		// are 0, 2, 3, 4, 6 and 7, so subLevel 2 matches when count reaches 2 at kind 3.
		byte count = 0;
		for (byte k = 0; k < FIRST_LEVELS.length; k++) {
			if (FIRST_LEVELS[k] <= level) {
				if (count == subLevel) {
					subLevel++;
					screen = createScreen(k);
					screen.setLevel(level);
					setState(ST_PLAY);
					return;
				}
				count++;
			}
		}
		// No kind is left in level 3, so the game is won.
		if (level == 3) {
			completed = true;
			endGame();
			return;
		}
		level++;
		subLevel = 0;
		// Every level from 1 to 3 has playable kinds, so this call starts the new level's first
		// one.
		nextExercise();
	}

	/**
	 * k is the kind index. Every screen gets the same shared resources, the level, the subLevel,
	 * this canvas and the kind's hint page, and any k from 8 up builds a CodeBreakScreen.
	 */
	public ChalkBoardScreen createScreen(byte k) {
		switch (k) {
		case 0:
			return new SymbolPuzzleScene(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 1:
			return new QuestionScreen(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 2:
			return new WordPuzzle(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 3:
			return new SequenceMemoryScene(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 4:
			return new LockPuzzleScreen(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 5:
			return new GridPickScene(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 6:
			return new OperatorPuzzle(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		case 7:
			return new SumPuzzle(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		default:
			return new CodeBreakScreen(textBank, level, subLevel, boardImage, bodyFont, titleFont, characterSprite, bubbleImage, smallFont, headerFont, this, HINT_IDS[k]);
		}
	}

	/**
	 * The finished exercise's total goes to its category; an exercise that scored nothing
	 * spends the spare failure, or ends the game when it is spent.
	 */
	public void finishExercise() {
		int total = screen.getTotal();
		// Kinds 0 to 2 add to pointsA, 3 to 5 to pointsB, and the rest to pointsC. Example: kind 3
		// scoring 5 adds 5 to pointsB, as GameTest checks.
		switch (screen.getKind() / 3) {
		case 0:
			pointsA += total;
			break;
		case 1:
			pointsB += total;
			break;
		default:
			pointsC += total;
			break;
		}
		// Read before releaseScreen, which drops the screen.
		boolean failed = screen.failed;
		releaseScreen();
		if (failed) {
			// A second failure ends the game without starting another exercise.
			if (!spareFailure) {
				endGame();
				return;
			}
			spareFailure = false;
		}
		nextExercise();
	}

	/**
	 * Stores the game's score and points with the profile, and forgets the saved game.
	 */
	public void endGame() {
		releaseScreen();
		// The two results choose the end page's top-record and personal-best lines.
		newTopRecord = store.recordScore(profileIndex, score);
		newPersonalBest = SaveStore.setPersonalRecord(profileIndex, score);
		store.addTotals(profileIndex, pointsA, pointsB, pointsC);
		// Adds the score to the profile's last results; SaveStoreTest shows ten slots, with the
		// eleventh result shifting out the oldest.
		store.setSlot(profileIndex, score);
		// A finished game leaves nothing for Continue to load.
		SaveStore.deleteGameSave();
		setState(ST_END);
	}

	public void releaseScreen() {
		if (screen != null) {
			screen.release();
			screen = null;
		}
	}

	public void addScore(short points) {
		// score is a short and += narrows its sum, so a total past 32767 wraps to negative.
		score += points;
	}

	/**
	 * @return true at the level where the kind first plays, whose hint page introduces it
	 */
	public boolean showsHintPage(byte kind) {
		// Example: kind 2 first plays at level 2, so its hint page shows at level 2 and not at
		// level 3.
		return FIRST_LEVELS[kind] == level;
	}

	public void playSound(String path) {
		// With sound off the call does nothing, and any running player keeps going.
		if (!soundOn) {
			return;
		}
		try {
			if (player != null) {
				// The previous player is closed first, so only one sound plays at a time.
				player.close();
			}
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.start();
		} catch (Exception e) {
		}
	}

	protected synchronized void keyPressed(int key) {
		int action = getGameAction(key);
		// Unpaused play hands every key to the screen, 1 marking a press; keyReleased passes 0.
		if (state == ST_PLAY && !screen.isPaused()) {
			screen.handleKey(1, key, action);
			return;
		}
		if (state == ST_NAME) {
			typeName(key, action);
			return;
		}
		String[] labels = menuLabels();
		// The end and records pages have no menu, so a select key returns to the main menu.
		if (labels == null) {
			if (isSelect(key, action)) {
				setState(ST_MENU);
			}
		} else if (key == Canvas.KEY_NUM2 || action == Canvas.UP) {
			// Adding length minus 1 moves up and wraps without going negative. Example with 3
			// items: cursor 0 gives (0 + 2) % 3 = 2.
			cursor = (byte) ((cursor + labels.length - 1) % labels.length);
		} else if (key == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
			cursor = (byte) ((cursor + 1) % labels.length);
		} else if (isSelect(key, action)) {
			if (state == ST_PROFILES) {
				// On the profile page the cursor is the profile index, and the last line, New
				// profile, equals the profile count.
				chooseProfile(cursor);
			} else {
				// Outside the profile page this is the main menu or, in paused play, the pause
				// menu.
				choose(menuItems()[cursor]);
			}
		}
	}

	/**
	 * A name typed by multi-tap, registered with OK; the left soft key goes back.
	 */
	public void typeName(int key, int action) {
		// The left soft key leaves name entry for the profile page.
		if (KeyUtil.isPauseKey(key, action)) {
			setState(ST_PROFILES);
		} else if ((action == Canvas.FIRE && key != Canvas.KEY_NUM5) || KeyUtil.isSelectKey(key, action)) {
			// An empty name is not registered.
			if (typedText.length() > 0) {
				String name = typedText.toString();
				byte result = SaveStore.registerProfile(name);
				// 0 means registered, -2 that the name is taken, and any other result that it was
				// not saved.
				if (result == 0) {
					profiles = SaveStore.loadIndex();
					// The new profile is taken as the last of the reloaded list and made current.
					chooseProfile(profiles.length - 1);
				} else {
					notice = result == -2 ? TX_NAME_TAKEN : TX_NOT_SAVED;
				}
			}
		} else {
			handleDigitKey(key, action, false);
		}
	}

	public void chooseProfile(int index) {
		// An index equal to the profile count, the New profile line, or a null list opens name
		// entry.
		if (profiles != null && index < profiles.length) {
			profileIndex = index;
			profileName = profiles[index];
			setState(ST_MENU);
		} else {
			setState(ST_NAME);
			resetTyping(NAME_LENGTH);
		}
	}

	protected synchronized void keyReleased(int key) {
		if (state == ST_PLAY && !screen.isPaused()) {
			screen.handleKey(0, key, getGameAction(key));
		}
	}

	/**
	 * Key 5, FIRE or the right soft key.
	 */
	public static boolean isSelect(int key, int action) {
		return key == Canvas.KEY_NUM5 || action == Canvas.FIRE || KeyUtil.isSelectKey(key, action);
	}

	/**
	 * @return the items of the menu or pause menu
	 */
	public short[] menuItems() {
		// Every state but ST_MENU gives the pause items; keyPressed and drawMenu call this only on
		// the main menu or in paused play.
		return state == ST_MENU ? MENU_ITEMS : PAUSE_ITEMS;
	}

	/**
	 * @return the labels of the page's menu, null on a page without one
	 */
	public String[] menuLabels() {
		String[] labels;
		switch (state) {
		case ST_PROFILES:
			// With no profiles, the menu is just the New profile line.
			int count = profiles == null ? 0 : profiles.length;
			labels = new String[count + 1];
			for (int i = 0; i < count; i++) {
				labels[i] = profiles[i];
			}
			labels[count] = textBank.getText(TX_NEW_PROFILE);
			return labels;
		case ST_MENU:
		case ST_PLAY:
			short[] items = menuItems();
			labels = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				labels[i] = textBank.getText(items[i] == TX_SOUND_ON && !soundOn ? TX_SOUND_OFF : items[i]);
			}
			return labels;
		default:
			return null;
		}
	}

	public void choose(short item) {
		switch (item) {
		case TX_NEW_GAME:
			newGame();
			break;
		case TX_SOUND_ON:
			// The choice is stored right away.
			soundOn = !soundOn;
			SaveStore.saveOptions(this);
			break;
		case TX_EXIT:
			midlet.exit();
			break;
		case TX_CONTINUE:
			// In play, Continue resumes the paused screen; from the main menu it loads the saved
			// game, or shows TX_NO_SAVE when there is none.
			if (state == ST_PLAY) {
				screen.restoreState();
			} else if (store.loadGame(this)) {
				// Starts an exercise from the level, subLevel and points that loadGame put back.
				nextExercise();
			} else {
				notice = TX_NO_SAVE;
			}
			break;
		case TX_SAVE_QUIT:
			// saveGame runs while screen is still set; only then is the screen released.
			store.saveGame(this);
			releaseScreen();
			setState(ST_MENU);
			break;
		case TX_RECORDS:
			loadRecords();
			setState(ST_RECORDS);
			break;
		case TX_DELETE:
			// The profile's entry and the saved game go, and setState reloads the shorter list.
			store.removeEntry(profileIndex);
			SaveStore.deleteGameSave();
			profileName = null;
			setState(ST_PROFILES);
			break;
		}
	}

	protected synchronized void paint(Graphics g) {
		final int width = getWidth(), height = getHeight();
		// The board image is drawn at the top left over a black background that fills the screen.
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		painter.a(g, boardImage, 0, 0, 0, 0, boardImage.getWidth(), boardImage.getHeight());
		// Each drawing call returns the y under what it drew, so lines stack down from an eighth
		// of the height.
		int y = height / 8;
		switch (state) {
		case ST_PROFILES:
			y = drawMenu(g, y, textBank.getText(TX_PLAYERS));
			break;
		case ST_NAME:
			y = drawWrappedText(g, painter, textBank.getText(TX_NEW_PROFILE), 0, y, width, titleFont, headerFont, true, false, -1);
			y = drawTypedText(g, painter, titleFont, headerFont, 0, y + titleFont.lineHeight, width, textBank, TX_YOUR_NAME);
			break;
		case ST_MENU:
			y = drawWrappedText(g, painter, textBank.getText(TX_TITLE), 0, y, width, titleFont, headerFont, true, false, -1);
			y = drawMenu(g, y, profileName);
			break;
		case ST_PLAY:
			// A paused exercise shows the pause menu in place of its own drawing.
			if (screen.isPaused()) {
				drawMenu(g, y, textBank.getText(TX_PAUSE));
			} else {
				screen.render(g, painter, (short) width, (short) height);
			}
			break;
		case ST_END:
			y = drawWrappedText(g, painter, textBank.getText(completed ? TX_ALL_DONE : TX_GAME_OVER), 0, y, width, titleFont, headerFont, true, false, -1);
			lineBuffer.setLength(0);
			lineBuffer.append(textBank.getText(TX_SCORE)).append(score);
			y = drawWrappedText(g, painter, lineBuffer.toString(), 0, y + titleFont.lineHeight, width, titleFont, headerFont, true, false, -1);
			if (newTopRecord) {
				y = drawWrappedText(g, painter, textBank.getText(TX_TOP_RECORD), 0, y + bodyFont.lineHeight, width, bodyFont, smallFont, true, false, -1);
			}
			if (newPersonalBest) {
				y = drawWrappedText(g, painter, textBank.getText(TX_PERSONAL_BEST), 0, y + bodyFont.lineHeight, width, bodyFont, smallFont, true, false, -1);
			}
			// Placed two body lines above the bottom, whatever the page drew above it.
			drawWrappedText(g, painter, textBank.getText(TX_PRESS_OK), 0, height - 2 * bodyFont.lineHeight, width, bodyFont, smallFont, true, false, -1);
			break;
		case ST_RECORDS:
			// The records page starts half a line from the top, not an eighth down, to fit its
			// lines.
			y = drawWrappedText(g, painter, textBank.getText(TX_RECORDS), 0, bodyFont.lineHeight / 2, width, titleFont, headerFont, true, false, -1);
			for (int i = 0; i < recordLines.size(); i++) {
				y = drawWrappedText(g, painter, (String) recordLines.elementAt(i), 0, y, width, bodyFont, smallFont, true, false, -1);
			}
			break;
		}
		// A notice goes under whatever the page drew last.
		if (notice != 0) {
			drawWrappedText(g, painter, textBank.getText(notice), 0, y + bodyFont.lineHeight / 2, width, bodyFont, smallFont, true, false, -1);
		}
	}

	/**
	 * Draws a title and the page's menu under it, the chosen item between arrows.
	 * @return the y under it
	 */
	public int drawMenu(Graphics g, int y, String title) {
		final int width = getWidth();
		y = drawWrappedText(g, painter, title, 0, y, width, titleFont, headerFont, true, false, -1);
		// Half a body line between the title and the menu, and a quarter line after each item.
		y += bodyFont.lineHeight / 2;
		String[] labels = menuLabels();
		for (int i = 0; i < labels.length; i++) {
			lineBuffer.setLength(0);
			lineBuffer.append(labels[i]);
			if (i == cursor) {
				// Example: with the cursor on Exit, the line reads "> Exit <".
				lineBuffer.insert(0, "> ").append(" <");
			}
			y = drawWrappedText(g, painter, lineBuffer.toString(), 0, y, width, bodyFont, smallFont, true, false, -1) + bodyFont.lineHeight / 4;
		}
		return y;
	}

	/**
	 * The top five with their names and scores, then the current profile's category totals
	 * and last results.
	 */
	public void loadRecords() {
		recordLines = new Vector();
		String[] names = SaveStore.loadIndex();
		int[][] ranks = SaveStore.loadRanks();
		// loadRanks gives null when nothing is ranked, and the loop is then skipped.
		for (int i = 0; ranks != null && i < ranks.length; i++) {
			lineBuffer.setLength(0);
			// ranks[i][0] is a 1-based profile id, hence the minus 1 into names, and ranks[i][1]
			// is the score. Example: "1. ANA 40".
			lineBuffer.append(i + 1).append(". ").append(names[ranks[i][0] - 1]).append(' ').append(ranks[i][1]);
			recordLines.addElement(lineBuffer.toString());
		}
		recordLines.addElement("--------");
		recordLines.addElement(profileName);
		// The per-profile stores are read with 1-based ids.
		long[] totals = SaveStore.loadTotals(profileIndex + 1);
		for (int i = 0; i < totals.length; i++) {
			lineBuffer.setLength(0);
			// Example: "Logic: 25".
			lineBuffer.append(textBank.getText(GameTables.categoryNameIds[i])).append(": ").append(totals[i]);
			recordLines.addElement(lineBuffer.toString());
		}
		int[] slots = SaveStore.loadSlots(profileIndex + 1);
		lineBuffer.setLength(0);
		lineBuffer.append(textBank.getText(TX_LAST_RESULTS));
		// -1 marks an unused slot, and reading stops at the first one. Example: "Last results: 40
		// 30".
		for (int i = 0; i < slots.length && slots[i] != -1; i++) {
			lineBuffer.append(' ').append(slots[i]);
		}
		recordLines.addElement(lineBuffer.toString());
	}

	public static BitmapFont loadFont(String path, short spacing, String chars) {
		try {
			return new BitmapFont(Image.createImage(path), spacing, chars);
		} catch (IOException e) {
			// A font whose image fails to load is null.
			return null;
		}
	}

	/**
	 * Draws text in lines that break at spaces to fit the width, each centred in it; a text
	 * that holds a char the bitmap font lacks is drawn with the system font.
	 * Every caller passes centred true, flag false and limit -1: the one case drawn.
	 * @return the y under the text
	 */
	public static int drawWrappedText(Graphics g, Painter p, String text, int x, int y, int width
			, BitmapFont font, Font sysFont, boolean centred, boolean flag, int limit) {
		// The whole text uses one font: the bitmap font only when it holds every char.
		final boolean bitmap = font.canDraw(text);
		final int lineHeight = bitmap ? font.lineHeight : sysFont.getHeight();
		final int length = text.length();
		int start = 0;
		// do-while, so an empty text still takes one line and moves y down.
		do {
			int end = length;
			int space;
			// While the line is too wide, it is cut at the last space before its end. A word wider
			// than the width stays whole on its own line, because a space must lie after start.
			// Example: "HELLO WORLD" too wide, cut at the space to "HELLO", then "WORLD".
			while (textWidth(text.substring(start, end), font, sysFont, bitmap) > width
					&& (space = text.lastIndexOf(' ', end - 1)) > start) {
				end = space;
			}
			String line = text.substring(start, end);
			// Half the spare width on the left centres the line; a line wider than the width gets
			// a negative offset.
			int lx = x + (width - textWidth(line, font, sysFont, bitmap)) / 2;
			if (bitmap) {
				font.drawText(g, p, lx, y, line);
			} else {
				g.setFont(sysFont);
				g.setColor(CHALK_COLOR);
				g.drawString(line, lx, y, Graphics.TOP | Graphics.LEFT);
			}
			y += lineHeight;
			start = end;
			// Spaces at a break are skipped, so the next line does not start with one.
			while (start < length && text.charAt(start) == ' ') {
				start++;
			}
		} while (start < length);
		return y;
	}

	private static int textWidth(String s, BitmapFont font, Font sysFont, boolean bitmap) {
		return bitmap ? font.stringWidth(s) : sysFont.stringWidth(s);
	}

	/**
	 * Draws the feedback character above the menu bar, the bubble above it and in the
	 * bubble the text of textId. The two null arguments of every caller draw nothing.
	 */
	public static void drawCharacter(Graphics g, Painter p, AnimSprite sprite, short x, short textId
			, short width, short height, Image bubble, BitmapFont font, Font sysFont, Object unusedA
			, TextTable texts, Object unusedB) {
		// The sprite's bottom sits two font lines above the bottom of the area, 8 pixels in from
		// x.
		final int sh = sprite.getFrameHeight((short)0);
		final int sy = height - sh - 2 * font.lineHeight;
		sprite.draw(g, p, (short)(x + 8), (short)sy, (short)0, (short)0, (short)0, (byte)0);
		final int bw = bubble.getWidth(), bh = bubble.getHeight();
		// The bubble is centred in the width and sits right on top of the sprite.
		final int bx = x + (width - bw) / 2;
		final int by = sy - bh;
		p.a(g, bubble, 0, 0, bx, by, bw, bh);
		// Text is inset 4 pixels on each side and starts one font line above the bubble's middle.
		drawWrappedText(g, p, texts.getText(textId), bx + 4, by + bh / 2 - font.lineHeight, bw - 8, font, sysFont, true, false, -1);
	}

	public static void resetTyping(byte maxLength) {
		// Forgetting the tap state makes the first key type a new letter.
		typedText.setLength(0);
		maxTyping = maxLength;
		KeyUtil.reset();
	}

	/**
	 * Multi-tap: a number key types its first letter, pressed again soon it types the next
	 * one in place; LEFT deletes the last letter.
	 */
	public static void handleDigitKey(int key, int action, boolean flag) {
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			// The MIDP key codes KEY_NUM0 to KEY_NUM9 are consecutive, so the difference indexes
			// the key's letters.
			final char[] letters = GameTables.digitKeypadChars[key - Canvas.KEY_NUM0];
			final long now = System.currentTimeMillis();
			if (key == KeyUtil.tapKey && now - KeyUtil.tapTime < TAP_DELAY) {
				KeyUtil.tapCount++;
				// Cycles modulo the key's letter count. Example with three letters: four quick
				// presses show the first, second, third and then the first again in the same
				// place.
				typedText.setCharAt(typedText.length() - 1, letters[KeyUtil.tapCount % letters.length]);
			} else if (typedText.length() < maxTyping) {
				KeyUtil.tapCount = 0;
				typedText.append(letters[0]);
			} else {
				return;
			}
			// Remembered so that the next press can tell a repeat from a new letter.
			KeyUtil.tapKey = key;
			KeyUtil.tapTime = now;
		} else if (action == Canvas.LEFT && typedText.length() > 0) {
			typedText.setLength(typedText.length() - 1);
			// After a deletion, the next press starts a new letter even on the same key.
			KeyUtil.reset();
		}
	}

	/**
	 * Draws the label of labelId and under it the text being typed.
	 * @return the y under it
	 */
	public static int drawTypedText(Graphics g, Painter p, BitmapFont font, Font sysFont
			, int x, int y, int width, TextTable texts, int labelId) {
		y = drawWrappedText(g, p, texts.getText(labelId), x, y, width, font, sysFont, true, false, -1);
		lineBuffer.setLength(0);
		// The trailing underscore marks where the next letter goes.
		lineBuffer.append(typedText.toString()).append('_');
		return drawWrappedText(g, p, lineBuffer.toString(), x, y, width, font, sysFont, true, false, -1);
	}
}
