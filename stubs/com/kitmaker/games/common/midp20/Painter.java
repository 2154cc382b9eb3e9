/*
 * Replacement of the maker's library class com.kitmaker.games.common.midp20.Painter,
 * which cannot be had: only the member the game calls, written from its callers.
 */
package com.kitmaker.games.common.midp20;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter {

	/**
	 * Draws the w x h region of img that starts at (sx, sy) with its top left corner at (dx, dy).
	 */
	public void a(Graphics g, Image img, int sx, int sy, int dx, int dy, int w, int h) {
		g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
	}
}
