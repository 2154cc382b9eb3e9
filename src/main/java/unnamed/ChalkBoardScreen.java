/*
 * Runs one quiz question on a chalkboard as a byte-coded state machine. The phases are an intro
 * card, scrolling instructions or hint, a timed answering phase, feedback, an eraser wipe, a
 * staged score reveal and a second wipe, and a pause can interrupt the early phases. The host
 * calls update() each frame to advance clocks and animations, render() to draw the current state
 * plus the eraser and menu bar, and handleKey() to route input. Every transition goes through
 * setState(), which runs the exit step of the old state before the entry step of the new one.
 * Subclasses supply init(), getKind() and handleInput() for the answering phase. Each phase is
 * timed against System.currentTimeMillis() stamps, and resume() shifts those stamps forward by the
 * pause length.
 */
package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ChalkBoardScreen {

	/**
	 * Number of frames the chalk animation plays in tick() before it rewinds to frame 0 and stops.
	 */
	protected static final byte ANIM_FRAMES = (byte)6;
	
	// state
	protected static final byte ST_NONE = 0;
	protected static final byte ST_INITIAL = 1;
	/**
	 * The answering phase: the countdown is checked only here, and tick() moves to ST_FEEDBACK
	 * once it expires.
	 */
	protected static final byte ST_TIMING = 2;
	protected static final byte ST_FEEDBACK = 3;
	/**
	 * Entered twice, once after feedback and once after the result reveal; showingResult tells the
	 * two passes apart.
	 */
	protected static final byte ST_ERASE = 4;
	protected static final byte ST_RESULT = 5;
	/**
	 * Freezes update(); the interrupted state is kept in savedState and restored through
	 * restoreState().
	 */
	protected static final byte ST_PAUSE = 6;
	protected static final byte ST_HINT = 7;
	// common resources
	public BitmapFont digitFont;
	public BitmapFont bodyFont;
	public BitmapFont titleFont;

	
	public TextTable textBank;
	public byte level;
	public byte code;
	public short titleKey;
	public short categoryKey;
	public short instructionsKey;
	public short hintKey;
	public Image titleImage;
	public Image timerImage;
	
	public AnimSprite chalkSprite;
	
	/**
	 * Milliseconds: tick() compares it with elapsed milliseconds, and drawScrolling divides it by
	 * 1000 to show seconds.
	 */
	public long timeLimit;
	/**
	 * Point the countdown is measured from; drawHud keeps moving it to now while suspended, so the
	 * countdown starts when the grace second ends.
	 */
	public long timerStartTime;
	public long animStartTime;
	/**
	 * Start of the one-second grace period that update() waits out in ST_TIMING before clearing
	 * suspended.
	 */
	public long pauseStartTime;
	public long eraserStartTime;
	/**
	 * Stamp of the last reveal step; advanceReveal renews it after each step.
	 */
	public long scoreStartTime;
	
	public AnimSprite signSprite;
	
	public boolean failed;
	public boolean timerEnabled;
	/**
	 * Set during the grace second after entering ST_TIMING or calling pause(); while set,
	 * handleKey drops answers and update() skips tick().
	 */
	public boolean suspended;
	public boolean correct;
	public boolean answerChosen;
	
	public AnimSprite eraserSprite;
	
	/**
	 * Step within the current eraser stage, and also the frame that drawEraser draws; it wraps
	 * from 2 back to 0.
	 */
	public byte stepIndex;
	public byte eraseStage;// eraser animation stage: 0 - idle, 1 - moving in, 2 - wiping
	public byte strokeCount; // num times in stage 2
	public Image panelImage;
	public Image bubbleImage;
	/**
	 * Text id shown in the character's bubble; enterFeedback chooses it.
	 */
	public short feedbackTextId;
	public AnimSprite characterSprite;
	public Image menuBarImage;
	
	// after erase
	public boolean showingResult;
	public short points;
	public short timeBonus;
	/**
	 * Running score seeded from the sound player's score; advanceReveal adds this question's
	 * points and time bonus to it once.
	 */
	public short totalScore;
	/**
	 * Whole seconds left, as last computed by drawHud; it is never below 0.
	 */
	public long displaySeconds;
	public byte resultStage;// number of result lines revealed
	public long pausedAt;
	/**
	 * Kept from the last resume(); enterTiming reads a nonzero value as a sign that a pause has
	 * ended.
	 */
	public long pausedDuration;
	public QuizCanvas soundPlayer;
	public Font smallFont;
	public Font headerFont;
	/**
	 * Zero or negative: the shift applied to the scrolling text. scrollLimit holds -1 until a draw
	 * computes the lowest allowed offset.
	 */
	public short scrollOffset;
	public short scrollLimit;
	public long lastScrollTime;
	/**
	 * scrollingUp lowers the offset and is set by the DOWN key; scrollingDown raises it back
	 * toward 0 and is set by the UP key.
	 */
	public boolean scrollingUp;
	public boolean scrollingDown;
	
	public ChalkBoardScreen(TextTable textBank, byte level, byte code
			, long timeLim,short titleKey, short categoryKey,short instructionsKey
			, Image boardImage,  BitmapFont bodyFont, BitmapFont titleFont
			, AnimSprite characterSprite, Image bubbleImage
			, Font smallFont, Font headerFont, QuizCanvas soundPlayer
			, byte firstLevel, short hintKey) {
		// Fields are stored before loadBackground() and init() run, so those calls can use them.
		// Because state is already ST_NONE, setState(ST_NONE) runs clearImages() as the exit step
		// and loadDigits() as the entry step.
		this.textBank = textBank;
		this.level = level;
		this.code=code;
		
		this.titleKey=titleKey;
		this.categoryKey=categoryKey;
		this.instructionsKey=instructionsKey;
		this.hintKey = hintKey;
		
		timeLimit = timeLim;
		
		finished = false;
		failed=false;
		timerEnabled = true;
		
		this.panelImage=boardImage;
		
		this.bodyFont=bodyFont;
		this.titleFont=titleFont;
		this.characterSprite=characterSprite;
		this.bubbleImage=bubbleImage;
		showingResult=false;
		resultStage=0;
		scoreStartTime=System.currentTimeMillis();
		this.headerFont=headerFont;
		this.smallFont=smallFont;
		this.soundPlayer = soundPlayer;
		loadBackground();
		init();	
		
		scrollLimit =  -1;
		setState(ST_NONE);
		totalScore = soundPlayer.score;	
	}
	
	/**
	 * Releases fonts, sprites and images.
	 */
	public void release(){
		// Frees digitFont and eraserSprite explicitly and drops the other references; render()
		// can't run afterwards because it dereferences menuBarImage and textBank.
		if (digitFont!=null){
			digitFont.release();
			digitFont=null;
		}
		bodyFont=null;
		titleFont=null;
		textBank = null;
		if (eraserSprite!=null){
			eraserSprite.release();
			eraserSprite=null;
		}
		panelImage=null;
		characterSprite=null;
		menuBarImage=null;
		headerFont=null;
		smallFont=null;
		soundPlayer=null;
	}
	
	
	/**
	 * Shared by every instance and every draw method, so each use first clears it with
	 * setLength(0).
	 */
	public static StringBuffer textBuffer=new StringBuffer();

	/**
	 * load menu bar background and eraser
	 */
	private void loadBackground(){
		// Called by the constructor and by resume() to restore what suspend() freed; an
		// IOException on the menu bar image is ignored and the eraser still loads.
		try {
			menuBarImage=Image.createImage("/bgmenu.png");
		} catch (IOException e) {
		}
		loadEraser();
	}

	private void clearEraser(){
		// Frees the menu bar and the eraser for the pause; resume() reloads both through
		// loadBackground().
		menuBarImage=null;
		if (eraserSprite!=null){
			eraserSprite.release();
			eraserSprite=null;
		}
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(byte level) {
		this.level = level;
	}	
	public final void update(){
		// Advances the time-driven part of the current state once per frame. In ST_TIMING a
		// suspended screen clears suspended once more than 1000 ms have passed since
		// pauseStartTime, and it skips tick() in that frame.
		switch(state){
		case ST_NONE:
		case ST_PAUSE:// stands still: resume() moves the clocks on by the pause
			break;
		case ST_TIMING://timing
			if (suspended){
				if (System.currentTimeMillis()-pauseStartTime>1000){
					suspended=false;
					break;
				}
			}else{
				tick();
			}
			break;
		case ST_INITIAL:
			scroll();
			break;
		case ST_FEEDBACK:
			break;
		case ST_ERASE:
			animateEraser();
			break;
		case ST_RESULT://result
			advanceReveal();
			break;
		case ST_HINT:
			scroll();
			break;
		}
	}

	private void advanceReveal() {
		// Reveals one line per second. Stage 4 is reached only by stepping up from 3, so the score
		// is added exactly once; later steps go to 5 and are set back to 4. Example: totalScore
		// 120, points 30 and timeBonus 10 show a total of 120 at stage 3 and 160 a second later.
		if (System.currentTimeMillis()-scoreStartTime>1000){
			resultStage++;
			if (resultStage==4){
				totalScore+=points+timeBonus;
			}
			if (resultStage==5){
				// force to the bottom, block an outside state change
				resultStage=4;
			}
			scoreStartTime=System.currentTimeMillis();			
		}
	}

	private void animateEraser() {
		// Stage 1 steps every 500 ms and stage 2 every 333 ms, each with two steps per pass. Stage
		// 2 repeats for three strokes, so a wipe started by setState(ST_ERASE) takes six steps,
		// about 2 s. Stage 0 returns at once and leaves eraserStartTime unchanged.
		final long delay11=500;
		final long delay12=333;
		if (eraseStage==1){
			if (System.currentTimeMillis()-eraserStartTime<=delay11){
				return;
			}
			stepIndex++;
			if (stepIndex==2){
				stepIndex=0;
				eraseStage=2;
			}
		}else if(eraseStage==2){
			if (System.currentTimeMillis()-eraserStartTime<=delay12){
				return;
			}
			stepIndex++;
			if (stepIndex==2){
				stepIndex=0;
				strokeCount++;
				// After the third stroke the first wipe goes to ST_RESULT, and leaving ST_ERASE
				// credits the score through exitEraser(). The second wipe, with showingResult set,
				// only sets finished and stays in ST_ERASE.
				if (strokeCount==3){
					eraseStage=0;
					if (showingResult){
						// nothing scored: a failure
						if (points==0 && timeBonus==0){
							failed=true;
						}
						finished=true;
					}else{
						setState(ST_RESULT);
					}
				}
			}
		}else{
			return;
		}
		// Renewed only after a step is taken, so each delay counts from the previous step.
		eraserStartTime=System.currentTimeMillis();
	}

	private void loadChalk() {
		// The chalk sheet is cut 3x3; the frame counters reset so that tick() starts with the
		// animation stopped at frame 0. Any exception is ignored and leaves chalkSprite as it was.
		try {
			chalkSprite=new AnimSprite(
					new Image[]{
							Image.createImage("/tiza.png")
						}
					, new short[][]{
							{3, 3}//cols, rows
						}
					, new byte[]{2});
			chalkSprite.defineAnimation((short)0, (short)0, (short)0, (short)1, (byte)1);
			chalkSprite.defineAnimation((short)0, (short)1, (short)1, (short)6, (byte)7);
			animPlaying = 0;
			animFrame = 0;
			animStartTime = System.currentTimeMillis();
		} catch (Exception e) {
		}		
	}

	private void loadEraser() {
		// drawEraser uses eraseStage as the animation index, so the three animations serve stages
		// 0, 1 and 2. The reset puts the eraser at rest in the corner, including after each
		// resume().
		try {
			eraserSprite=new AnimSprite(
					new Image[]{
						Image.createImage("/borrador.png")
				}
			, new short[][]{
					{3, 2}, //cols, rows
			}
			, new byte[]{3});
			eraserSprite.defineAnimation((short)0, (short)0, (short)0, (short)1, (byte)1);
			eraserSprite.defineAnimation((short)0, (short)1, (short)1, (short)2, (byte)2);
			eraserSprite.defineAnimation((short)0, (short)2, (short)3, (short)2, (byte)3);
			eraseStage=0;
			stepIndex=0;
			eraserStartTime=System.currentTimeMillis();
		} catch (Exception e) {
		}		
	}
	/**
	 * Set when the second wipe ends, which is the only way the screen reports completion.
	 */
	public boolean finished;
	public void scroll() {
		// Moves 10 px at most every 50 ms, about 200 px per second. Example: with limit -165 and
		// scrollingUp held, the offset goes -10, -20 … -160, then -170, which is clamped to -165;
		// scrolling down stops at 0.
		if (System.currentTimeMillis()-lastScrollTime>50){
			lastScrollTime=System.currentTimeMillis();
			if (scrollingUp){
				scrollOffset-=10;
				if (scrollOffset<scrollLimit){
					scrollOffset=scrollLimit;
				}
			}else if(scrollingDown){
				scrollOffset+=10;
				if (scrollOffset>0){
					scrollOffset=0;
				}
			}
		}
	}
	public final void pause(){
		// Restarts the grace second and the countdown from now without changing state, unlike
		// setState(ST_PAUSE).
		suspended=true;
		pauseStartTime=System.currentTimeMillis();
		timerStartTime=System.currentTimeMillis();
	}
	
	public byte animFrame;
	/**
	 * animPlaying is 1 while the chalk animation runs; animFrame stays within 0 to ANIM_FRAMES-1.
	 */
	public byte animPlaying;


	public void tick(){
		// chalk animation
		if (animPlaying==1){
			if (System.currentTimeMillis()-animStartTime>142){
				animFrame++;
				if (animFrame==ANIM_FRAMES) {
					animFrame=0;
					animPlaying=0;
				}
				animStartTime = System.currentTimeMillis();
			}
		}
		if (timerEnabled){
				
			if (System.currentTimeMillis()-timerStartTime>timeLimit && state==ST_TIMING){
				setState(ST_FEEDBACK);
			}
		}
	}

	public final void render(Graphics g, Painter p, short width, short height){

			// Board content is laid out by the board image's size; only the eraser and the menu
			// bar use the screen width and height.
			final int 
			qw = panelImage.getWidth()
			, qh = panelImage.getHeight();
		switch(state){
		case ST_NONE:
			drawQuestion(g, p, (short)qw,(short) qh);
			break;
		case ST_INITIAL:
			drawScrolling(g, p, (short)qw,(short) qh);
			break;
		case ST_TIMING://timing
			drawHud(g, p, (short)qw,(short) qh);
			break;
		case ST_FEEDBACK:
			drawHud(g, p, (short)qw,(short) qh);
			// The character's bubble shows only while the eraser is at rest, before the wipe
			// starts.
			if (eraseStage==0){
				drawOverlay(g, p, (short)qw,(short) qh);
			}
			break;
		case ST_ERASE:
			if (!showingResult){
				drawHud(g, p, (short)qw,(short) qh);
			}else{
				drawResults(g, p, (short)qw,(short) qh);
			}
			break;
		case ST_RESULT://result
			drawResults(g, p, (short)qw,(short) qh);
			break;
		case ST_HINT:
			drawScrollingHint(g, p, (short)qw,(short) qh);
			break;
		case ST_PAUSE:
		default:
			break;
		}
		// Drawn in every state after the board content, so the eraser lies on top of it.
		drawEraser(g, p, (short)width, (short)height);
		
		// The bar is centred at the bottom of the screen, and its top edge is also the baseline y
		// for both soft-key labels.
		int hbar= menuBarImage.getHeight();
		int x=width/2- menuBarImage.getWidth()/2;
		int y=height-hbar;
		
		p.a(g
				, menuBarImage
				, 0, 0
				, x, y
				, menuBarImage.getWidth(), hbar
				);
		// The left label (text 66) is hidden during feedback, erase and result; the right label
		// (text 67) is hidden only while wiping.
		if (state!=ST_RESULT && state !=ST_ERASE && state!=ST_FEEDBACK){
			QuizCanvas.drawWrappedText(g, p, textBank.getText(66),0, y, width/4,bodyFont, smallFont,true, false, -1);
		}
		if (state!=ST_ERASE){
			QuizCanvas.drawWrappedText(g, p, textBank.getText(67),width*3/4, y, width/4,bodyFont, smallFont,true, false, -1);
		}
	}

	public final void drawEraser(Graphics g, Painter q, short width, short height) {
		// Stage 1 takes positions from the stand points and stage 2 from the wipe points, both
		// offset by half a frame so the table point marks the sprite's centre. Otherwise the
		// eraser sits in the bottom-right corner with its bottom edge on the menu bar.
		short ex=0;
		int ey=0;
		int oy=0;
		if (eraseStage==1){
			short tox=GameTables.eraserStandPoints[stepIndex][0];
			short toy=GameTables.eraserStandPoints[stepIndex][1];
			ex=(short) (tox-eraserSprite.getFrameWidth((short)0)/2);
			ey=toy;
			oy=eraserSprite.getFrameHeight((short)0)/2;
		}else if(eraseStage==2){
			// togo counts finished wipe steps, 0 to 5 (stepIndex 0–1 plus two per stroke,
			// strokeCount 0–2), so eraserWipePoints needs at least six rows. For each earlier
			// point, the painter gets a panel region from the origin sized half a frame past that
			// point and clamped to the panel: point (40, 60) with a 30x20 frame gives 55x70.
			int togo=stepIndex+2*strokeCount;
			// redraw the wiped parts of the panel
			for (int i = 0; i < togo; i++) {
				int w = GameTables.eraserWipePoints[i][0]+eraserSprite.getFrameWidth((short)0)/2;
				int h = GameTables.eraserWipePoints[i][1]+eraserSprite.getFrameHeight((short)0)/2;
				if (w>panelImage.getWidth()){
					w=panelImage.getWidth(); 
				}
				if (h>panelImage.getHeight()){
					h=panelImage.getHeight(); 
				}
				q.a(g, panelImage
						, 0, 0
						, 0, 0
						, w, h
						);
			}
			short tox=GameTables.eraserWipePoints[togo][0];
			
			short toy=GameTables.eraserWipePoints[togo][1];
			ex=(short) (tox-eraserSprite.getFrameWidth((short)0)/2);
			ey=toy;
			oy=eraserSprite.getFrameHeight((short)0)/2;
		}else{
			ex=(short) (width-eraserSprite.getFrameWidth((short)0));
			ey=height-eraserSprite.getFrameHeight((short)0);
			oy=menuBarImage.getHeight();
		}
		eraserSprite.draw(g, q
				, ex, (short)(ey-oy)
			, (short)0, (short)eraseStage, (short) stepIndex, (byte)0);
	}

	public final void drawResults(Graphics g, Painter p, short qw, short qh) {
		// Lines are a fifth of the board height apart, starting one step down; resultStage sets
		// how many of the points, time bonus and total lines appear.
		final int qs=qh/5;
		int yy=qs;
		
		if (this.resultStage>0){
			textBuffer.setLength(0);
			textBuffer.append(textBank.getText(68));
			textBuffer.append(points);
			QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, yy, qw,titleFont, headerFont,true, false, -1);
		}
		if (this.resultStage>1){
			yy+=qs;
			textBuffer.setLength(0);
			textBuffer.append(textBank.getText(69));
			textBuffer.append(timeBonus);
			QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, yy, qw,titleFont, headerFont,true, false, -1);
		}
		if (this.resultStage>2){
			yy+=qs;
			textBuffer.setLength(0);
			textBuffer.append(textBank.getText(70));
			textBuffer.append(totalScore);
			QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, yy, qw,titleFont, headerFont,true, false, -1);
		}

	}

	public final void drawQuestion(Graphics g, Painter p, short qw, short qh) {
		// The spacing unit is a quarter of the board height, and lines are offset by thirds,
		// halves and wholes of it. The code line is drawn with digitFont, whose character set
		// includes '-'.
		String text=textBank.getText(9);
		final short qs=(short)(qh>>2);
		int y=qs/3;
		textBuffer.setLength(0);
		textBuffer.append(text).append(' ').append(level);
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,titleFont, headerFont,true, false, -1);

		y+=qs/3;
		text="--------";
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs/2;
		text=textBank.getText(10);
		textBuffer.setLength(0);
		textBuffer.append(text).append(':');
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs/2 ;
		textBuffer.setLength(0);
		textBuffer.append('-').append(code).append('-');
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,digitFont, headerFont,true, false, -1);
		
		y+=qs;
		text="--------";
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs/2;
		text=textBank.getText(titleKey);
		textBuffer.setLength(0);
		textBuffer.append('"').append(text).append('"');
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,titleFont, headerFont,true, false, -1);

		y=qs/3+signSprite.getFrameHeight((short)0)/4;
		int x=qw-signSprite.getFrameWidth((short)0);
		signSprite.draw(g, p, (short)x, (short)y, (short)0, (short)0, (short)0, (byte)0);
	}

	public final void drawScrolling(Graphics g, Painter p, short qw, short qh) {
		// Clips to the board between the first line and the menu bar height, shifts every text
		// line by scrollOffset but not the sign sprites, and restores the caller's clip at the
		// end.
		short yStart=(short) (qh>>2);
		
		String text;
		final int qs=yStart/3;
		int y=qs;
		
		int cx=g.getClipX();			
		int cy=g.getClipY();			
		int cw=g.getClipWidth();			
		int ch=g.getClipHeight();
		
		g.setClip(0, y, qw, qh-menuBarImage.getHeight());
		g.clipRect(0, 0, qw, qh);
		y+=scrollOffset;
		text=textBank.getText(titleKey);
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs;
		text="--------";
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs;
		text=textBank.getText(12);
		textBuffer.setLength(0);
		textBuffer.append(text).append(':').append(' ');
		// Shows the limit in whole seconds followed by two apostrophes: 45000 ms gives "45''".
		textBuffer.append(timeLimit/1000).append('\'').append('\'');
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,bodyFont, smallFont,true, false, -1);

		y+=qs;
		text=textBank.getText(13);
		textBuffer.setLength(0);
		textBuffer.append(text).append(':').append(' ');
		text=textBank.getText(categoryKey);
		textBuffer.append(text);
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,bodyFont, smallFont,true, false, -1);
		
		y+=qs;
		text=textBank.getText(14);
		textBuffer.setLength(0);
		textBuffer.append(text).append(':');
		QuizCanvas.drawWrappedText(g, p, textBuffer.toString(),0, y, qw,bodyFont, smallFont,true, false, -1);
		
		y+=qs;
		text="--------";
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs;
		
		text=textBank.getText(instructionsKey);
		textBuffer.setLength(0);
		short ty=(short) y;
		// The returned value minus the start is the height of the wrapped instructions, so y ends
		// where the text ends.
		y+=QuizCanvas.drawWrappedText(g, p, text,0, ty, qw,bodyFont, smallFont,true, false, -1)-ty;
		// compute the scroll range once, from where the text ended
		if (scrollLimit==-1){
			
			// The limit is how far the text must rise so that its end sits qs above the menu bar.
			// With qh 300, a 40 px bar, qs 25 and text ending at 400, the limit is -165; text that
			// ends above the bar gets 0. setState resets it to -1 on each fresh entry.
			scrollLimit=(short) (qh-menuBarImage.getHeight()-y-qs);
			if(y<qh-menuBarImage.getHeight()){
				scrollLimit=0;
			}
		}
		
		y=qs+signSprite.getFrameHeight((short)0)/4;
		int x=qw-signSprite.getFrameWidth((short)0);
		signSprite.draw(g, p, (short)x, (short)y, (short)0, (short)0, (short)0, (byte)0);
		signSprite.draw(g, p, (short) 0, (short)y, (short)0, (short)0, (short) 1, (byte)0);
		g.setClip(cx, cy, cw, ch);
		g.clipRect(cx, cy, cw, ch);
	}

	/**
	 * Same clip, scroll range and sign sprites as drawScrolling, but after the title and the rule
	 * it shows only the hint text.
	 */
	public final void drawScrollingHint(Graphics g, Painter p, short qw, short qh) {
		short yStart=(short) (qh>>2);
		
		String text;
		final int qs=yStart/3;
		int y=qs;
		
		int cx=g.getClipX();			
		int cy=g.getClipY();			
		int cw=g.getClipWidth();			
		int ch=g.getClipHeight();
		
		g.setClip(0, y, qw, qh-menuBarImage.getHeight());
		g.clipRect(0, 0, qw, qh);
		y+=scrollOffset;
		text=textBank.getText(titleKey);
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);
		
		y+=qs;
		text="--------";
		QuizCanvas.drawWrappedText(g, p, text,0, y, qw,titleFont, headerFont,true, false, -1);

		y+=qs;
		
		text=textBank.getText(hintKey);
		textBuffer.setLength(0);
		short ty=(short) y;
		y+=QuizCanvas.drawWrappedText(g, p, text,0, ty, qw,bodyFont, smallFont,true, false, -1)-ty;
		// compute the scroll range once, from where the text ended
		if (scrollLimit==-1){
			
			scrollLimit=(short) (qh-menuBarImage.getHeight()-y-qs);
			if(y<qh-menuBarImage.getHeight()){
				scrollLimit=0;
			}
		}
		
		y=qs+signSprite.getFrameHeight((short)0)/4;
		int x=qw-signSprite.getFrameWidth((short)0);
		signSprite.draw(g, p, (short)x, (short)y, (short)0, (short)0, (short)0, (byte)0);
		signSprite.draw(g, p, (short) 0, (short)y, (short)0, (short)0, (short) 1, (byte)0);
		g.setClip(cx, cy, cw, ch);
		g.clipRect(cx, cy, cw, ch);
	}

	public void drawHud(Graphics g, Painter painter, short width, short height) {
		// Draws the title box at (5, 5) with the title inside, and the timer circle at the top
		// right with the seconds left.
		final short 
		top = 5				// top of the bar
		, wbar =(short) titleImage.getWidth();	// width of the title box

		painter.a(g
				, titleImage
				, 0, 0
				, 5, 5
				, titleImage.getWidth()
				, titleImage.getHeight()
		);
		{
			String text = textBank.getText(titleKey);
			// A title whose last space comes after its first character is split there into two
			// lines half a body line apart; enterTiming chose the big box for any title containing
			// a space.
			int n=text.lastIndexOf(' ');
			if (n>0){
				
				short y = (short)(top+bodyFont.lineHeight/4);
				QuizCanvas.drawWrappedText(g, painter
						, text.substring(0, n)
						, 5
						, y
						, wbar
						, bodyFont, smallFont, true, false, -1);
				y = (short)(y+bodyFont.lineHeight/2);
				QuizCanvas.drawWrappedText(g, painter
						, text.substring(n, text.length())
						, 5
						, y
						, wbar
						, bodyFont, smallFont, true, false, -1);
			}else{
				QuizCanvas.drawWrappedText(g, painter
						, text
						, 5
						, (short)(top+bodyFont.lineHeight/4)
						, wbar
						, bodyFont, smallFont, true, false, -1);			
			}
		}
		final int wtimer = timerImage.getWidth()
		, htimer = timerImage.getHeight();
		painter.a(g, timerImage
				, 0, 0
				, width-wtimer-5, 5
				, wtimer
				, htimer
		);
		// Time
		if (suspended){
			timerStartTime = System.currentTimeMillis();
		}
		
		long then = timeLimit;
		if (suspended==false && state==ST_TIMING){
			then = then-(System.currentTimeMillis()-timerStartTime);
		}
		// Example: a 30000 ms limit with 12500 ms elapsed gives 17500/1000 = 17. Outside active
		// timing the full limit is shown, except feedback and erase, which show 0.
		displaySeconds = then/1000;
		if (displaySeconds < 0 || state==ST_FEEDBACK || state==ST_ERASE){
			displaySeconds = 0;
		}
		textBuffer.setLength(0);
		textBuffer.append(displaySeconds);
		QuizCanvas.drawWrappedText(g, painter
				, textBuffer.toString()		// text
				, width-wtimer-5// left
				, 5			// top
				, wtimer	// width
				, titleFont, headerFont, true, false, -1);
	}

	public void drawOverlay(Graphics g, Painter p, short qw, short qh) {
		// Draws the character with its bubble at y 220, showing text feedbackTextId from textBank.
		int iy = 220;
		QuizCanvas.drawCharacter(g, p,  characterSprite
				, (short)0, (short) feedbackTextId		
				, qw, (short) iy
				, bubbleImage
				, bodyFont, smallFont, null				
				, textBank, null);			
	}
	public final void handleKey(int type, int key, int act) {
		// Routes a key to the current state's handler; type 1 counts as a press. The pause check
		// runs after the handler, so if the handler changed state, that new state is the one
		// saved.
		switch(state){
		case ST_NONE:
			handleKeyQuestion(type, key, act);
			break;
		case ST_INITIAL:
			handleKeyScroll(type, key, act);
			break;
		case ST_TIMING://timing
			if (!suspended){
				handleInput(type, key, act);
			}
			break;
		case ST_FEEDBACK:
			handleKeyFeedback(type, key, act);
			break;
		case ST_RESULT://result
			handleKeyReveal(type, key, act);
			break;
		case ST_HINT:
			handleKeyHint(type, key, act);
			break;
		default:
			break;
		}
		if (state!=ST_ERASE && state!=ST_FEEDBACK && state!=ST_RESULT
				&& type==1 && KeyUtil.isPauseKey(key, act)){
			savedState = state;
			setState(ST_PAUSE);
		}
	}
	public byte savedState;
	/**
	 * Acts only in ST_PAUSE; the exit step, resume(), shifts the clocks by the pause length.
	 */
	public final void restoreState() {
		if (state==ST_PAUSE){
			setState(savedState);
		}
	}

	public final void handleKeyReveal(int type, int key, int act) {
		// 5, FIRE or select starts the second wipe at any reveal stage, because advanceReveal
		// never leaves resultStage at 5.
		if (resultStage!=5){
			if (type==1 
				&& 
				(key == Canvas.KEY_NUM5 || act==Canvas.FIRE || KeyUtil.isSelectKey(key, act))
				){
				setState( ST_ERASE);
			}
		}
	}
	public final void handleKeyQuestion(int type, int key, int action) {
	if (type==1 && 
			(key == Canvas.KEY_NUM6 || action==Canvas.RIGHT
			|| 
			key == Canvas.KEY_NUM5 || action==Canvas.FIRE || KeyUtil.isSelectKey(key, action)
			)
		){
			// The sound player decides from getKind() whether the hint page comes before the
			// instructions.
			setState(soundPlayer.showsHintPage(getKind())? ST_HINT: ST_INITIAL);
		}
	}
	public abstract byte getKind();
	
	/**
	 * Forward keys start the timing phase, and back keys return to the hint page or the intro.
	 * Pressing UP or DOWN starts scrolling, and any other event type for those keys stops it.
	 */
	public final void handleKeyScroll(int type, int key, int action) {
		if (type==1){
			if (key == Canvas.KEY_NUM6 || action==Canvas.RIGHT
				|| 
				key == Canvas.KEY_NUM5 || action==Canvas.FIRE || KeyUtil.isSelectKey(key, action)
				){
				setState(ST_TIMING);
			}else if(key == Canvas.KEY_NUM4 || action==Canvas.LEFT){
				setState(soundPlayer.showsHintPage(getKind())? ST_HINT: ST_NONE);
			}else if(key == Canvas.KEY_NUM2 || action==Canvas.UP){
				scrollingDown=true;
			}else if(key == Canvas.KEY_NUM8 || action==Canvas.DOWN){
				scrollingUp=true;
			}	
		}else{
			if(key == Canvas.KEY_NUM2 || action==Canvas.UP){
				scrollingDown=false;
			}else if(key == Canvas.KEY_NUM8 || action==Canvas.DOWN){
				scrollingUp=false;
			}	
		}
	}
	/**
	 * Forward keys go on to the instructions, back keys return to the intro, and UP/DOWN scroll as
	 * in handleKeyScroll.
	 */
	public final void handleKeyHint(int type, int key, int action) {
		if (type==1){
			if (key == Canvas.KEY_NUM6 || action==Canvas.RIGHT
				|| 
				key == Canvas.KEY_NUM5 || action==Canvas.FIRE || KeyUtil.isSelectKey(key, action)
				){
				setState(ST_INITIAL);
			}else if(key == Canvas.KEY_NUM4 || action==Canvas.LEFT){
				setState( ST_NONE);
			}else if(key == Canvas.KEY_NUM2 || action==Canvas.UP){
				scrollingDown=true;
			}else if(key == Canvas.KEY_NUM8 || action==Canvas.DOWN){
				scrollingUp=true;
			}	
		}else{
			if(key == Canvas.KEY_NUM2 || action==Canvas.UP){
				scrollingDown=false;
			}else if(key == Canvas.KEY_NUM8 || action==Canvas.DOWN){
				scrollingUp=false;
			}	
		}
	}
	public abstract void handleInput(int type, int key, int act);

	/**
	 * 5, FIRE or select starts the first wipe.
	 */
	public final void handleKeyFeedback(int type, int key, int act) {
		if (type==1 
			&& (key == Canvas.KEY_NUM5 || act==Canvas.FIRE || KeyUtil.isSelectKey(key, act))
		){
			setState(ST_ERASE);
		}
	}
	
	//states
	public byte state = 0;
	/**
	 * @param newState the state to set
	 */
	public final void setState(byte newState) {
		// before state change
		switch (state) {
		case ST_NONE:
			clearImages();
			break;
		case ST_HINT:
		case ST_TIMING:
			break;
		case ST_ERASE:
			exitEraser();
			break;
		case ST_PAUSE:
			resume();
			break;
		}
		// Runs on every change, between the exit step and the entry step.
		KeyUtil.reset();
		final byte prevState= state;
		state = newState;
		
		// after state change
		switch (state) {
		case ST_NONE:
			loadDigits();
			break;
		case ST_INITIAL:
		case ST_HINT:
			// Coming back from a pause keeps the scroll position; any other entry starts at the
			// top and recomputes the limit on the next draw.
			if (prevState!=ST_PAUSE){
				scrollOffset=0;
				scrollLimit=-1;
			}
			break;
		case ST_TIMING:
			enterTiming(prevState);
			break;
		case ST_FEEDBACK:
			enterFeedback(prevState);
			break;
		case ST_ERASE:
			// The wipe starts directly at stage 2 with a fresh stroke count; stepIndex isn't reset
			// here, but every finished wipe leaves it at 0.
			if (prevState!=ST_PAUSE){
				eraseStage=2;
				eraserStartTime=System.currentTimeMillis();
				strokeCount=0;
				soundPlayer.playSound("/borrar.mid");
			}
			break;
		case ST_RESULT:
			showingResult=true;
			break;
		case ST_PAUSE:
			suspend();
			break;
		}
	}

	/**
	 * Frees the menu bar and the eraser, clears the grace flag and stamps pausedAt for resume().
	 */
	public final void suspend() {
		clearEraser();
		suspended=false;
		pausedAt=System.currentTimeMillis();
	}

	/**
	 * Example: a timer started at 1000, paused at 4000 and resumed at 9000 gets pausedDuration
	 * 5000, which moves the start to 6000, so at 9000 the elapsed time is still 3000.
	 */
	public final void resume() {
		loadBackground();
		// account pause time
		pausedDuration=System.currentTimeMillis()-pausedAt;
		animStartTime+=pausedDuration;
		eraserStartTime+=pausedDuration;
		scoreStartTime+=pausedDuration;
		timerStartTime+=pausedDuration;
	}

	public final void loadDigits() {
		// Loads only while digitFont is null; the sign sheet holds two frames side by side, and an
		// IOException leaves signSprite unset.
		if (digitFont==null){
			digitFont=QuizCanvas.loadFont("/digitsfont.png", (short)1, "0123456789+-:x=");
			try {
				signSprite=new AnimSprite(new Image[] {
						Image.createImage("/sigant.png")
					}
					, new short[][] {
						new short[] {2, 1}
					}
					, new byte[]{1});
				
				signSprite.defineAnimation((short)0, (short)0, (short)0, (short)2, (byte)1);

			} catch (IOException e) {
			}
		}
	}
	public abstract void init();

	/**
	 * Frees the sign sprite. On an entry with no title box, it loads the small box for a one-word
	 * title or the big one otherwise, plus the timer circle and the chalk.
	 */
	public void enterTiming(byte prevState) {
		if (signSprite!=null){
			signSprite.release();
			signSprite=null;
		}
		if (titleImage==null){
			try {
				if (textBank.getText(titleKey).indexOf(' ')==-1)
					titleImage = Image.createImage("/cuadro_title_small.png");
				else
					titleImage = Image.createImage("/cuadro_title_big.png");
				timerImage = Image.createImage("/circle_time.png");
			} catch (Exception e) {
			}
			loadChalk();
		}
		// restart the timer unless returning from a pause taken while timing
		if (pausedDuration==0 || savedState!=ST_TIMING){
		timerStartTime=System.currentTimeMillis();
		pauseStartTime=System.currentTimeMillis();
		suspended=true;
		}
	}

	public void enterFeedback(byte prevState) {
		// Chooses the bubble text and the sound; a wrong answer after the full limit has elapsed
		// gets text 110 instead of a random wrong-answer text.
		if (correct){
			feedbackTextId=(short)KeyUtil.randomRange(26, 29);
			soundPlayer.playSound("/acierto.mid");
		}else{
			if(System.currentTimeMillis()-timerStartTime>=timeLimit){
				feedbackTextId=110;
			}else{
				feedbackTextId=(short)KeyUtil.randomRange(30, 32);
			}
			soundPlayer.playSound("/fallo.mid");
		}
	}

	/**
	 * Runs when leaving ST_NONE; enterTiming reloads the title box whenever titleImage is null.
	 */
	public final void clearImages() {
		titleImage = null;
		timerImage=null;
	}

	public void exitEraser() {
		// Runs on every exit from ST_ERASE: it credits points plus timeBonus to the sound player's
		// score, then drops the title box and the chalk.
		soundPlayer.addScore((short)(points+timeBonus));
		titleImage = null;
		if (chalkSprite!=null){
			chalkSprite.release();
			chalkSprite=null;
		}
	}

	public final boolean isPaused() {
		return state==ST_PAUSE;
	}

	/**
	 * Same sum that advanceReveal adds to totalScore and exitEraser credits to the sound player.
	 */
	public final int getTotal() {
		return timeBonus+points;
	}
}
