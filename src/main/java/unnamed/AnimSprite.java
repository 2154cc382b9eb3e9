package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite {

	public Image[] sheets;
	public short[][] colsRows;
	// per sheet and animation: its first frame
	public short[][] firstFrames;

	/**
	 * @param sheets the images, each a grid of equally sized frames
	 * @param colsRows per sheet, its columns and rows
	 * @param animCounts per sheet, how many animations it has
	 */
	public AnimSprite(Image[] sheets, short[][] colsRows, byte[] animCounts) {
		this.sheets = sheets;
		this.colsRows = colsRows;
		firstFrames = new short[sheets.length][];
		for (int i = 0; i < sheets.length; i++) {
			firstFrames[i] = new short[animCounts[i]];
		}
	}

	public void defineAnimation(short sheet, short anim, short firstFrame, short frameCount, byte id) {
		firstFrames[sheet][anim] = firstFrame;
	}

	public int getFrameWidth(short sheet) {
		return sheets[sheet].getWidth() / colsRows[sheet][0];
	}

	public int getFrameHeight(short sheet) {
		return sheets[sheet].getHeight() / colsRows[sheet][1];
	}

	/**
	 * Draws frame first(anim) + frame of the sheet with its top left corner at (x, y).
	 */
	public void draw(Graphics g, Painter painter, short x, short y, short sheet, short anim, short frame, byte transform) {
		int n = firstFrames[sheet][anim] + frame;
		int w = getFrameWidth(sheet);
		int h = getFrameHeight(sheet);
		int cols = colsRows[sheet][0];
		painter.a(g, sheets[sheet], (n % cols) * w, (n / cols) * h, x, y, w, h);
	}

	public void release() {
		sheets = null;
	}
}
