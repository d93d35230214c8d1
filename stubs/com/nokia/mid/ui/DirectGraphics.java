/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image as it
 * is, mirrored, or rotated by 90 degrees, through MIDP 2.0's Graphics.drawRegion. Only what this
 * game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	/** Mirrors the image left to right. A manipulation of 90 turns it by 90 degrees. */
	public static final int FLIP_HORIZONTAL = 0x2000;

	private Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform;
		// Combined flip and rotation values draw untransformed here, while Nokia's DirectGraphics
		// applies them.
		if (manipulation == FLIP_HORIZONTAL)
			transform = Sprite.TRANS_MIRROR;
		else if (manipulation == 90)
			transform = Sprite.TRANS_ROT270;	// counter-clockwise
		else
			transform = Sprite.TRANS_NONE;
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
