/*
 * Creates the quiz canvas on the first start, runs it on its own thread and shows it; destroying
 * the MIDlet sets the canvas's running flag to false.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class QuizMidlet extends MIDlet {

	public QuizCanvas canvas;

	protected void startApp() {
		// startApp runs again after each resume, so this check stops a second canvas and thread
		// from being made.
		if (canvas == null) {
			canvas = new QuizCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.running = false;
		}
	}

	/**
	 * Ends the game's thread and the MIDlet.
	 */
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
