package unnamed;

import com.kitmaker.games.common.midp20.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public Image glyphs;
	public String chars;
	public short spacing;
	public short charWidth;
	public short lineHeight;

	/**
	 * @param glyphs one row of equally wide glyphs, in the order of chars
	 * @param spacing pixels between two glyphs
	 * @param chars the chars the strip holds
	 */
	public BitmapFont(Image glyphs, short spacing, String chars) {
		this.glyphs = glyphs;
		this.spacing = spacing;
		this.chars = chars;
		charWidth = (short) (glyphs.getWidth() / chars.length());
		lineHeight = (short) glyphs.getHeight();
	}

	/**
	 * @return true when the strip holds every char of s
	 */
	public boolean canDraw(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

	public int stringWidth(String s) {
		return s.length() == 0 ? 0 : s.length() * (charWidth + spacing) - spacing;
	}

	/**
	 * Draws s with its top left corner at (x, y).
	 */
	public void drawText(Graphics g, Painter painter, int x, int y, String s) {
		for (int i = 0; i < s.length(); i++) {
			int n = chars.indexOf(s.charAt(i));
			if (n != -1) {
				painter.a(g, glyphs, n * charWidth, 0, x, y, charWidth, lineHeight);
			}
			x += charWidth + spacing;
		}
	}

	public void release() {
		glyphs = null;
	}
}
