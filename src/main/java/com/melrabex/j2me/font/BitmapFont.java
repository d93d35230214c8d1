package com.melrabex.j2me.font;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with glyphs cut from one font image. Each char code in the table has its rectangle
 * in the image (x, y, width, height); a glyph is drawn by clipping to that rectangle at the pen
 * position. A char that is not in the table, such as a space, only moves the pen on.
 */
public final class BitmapFont
{
	private Image image;
	private byte charCodes[];
	private byte charWidths[];
	private byte charHeights[];
	private int charX[];
	private int charY[];
	private int lineHeight;
	private int spaceWidth;
	private int charSpacing;
	private int viewWidth;
	private int viewHeight;

	/**
	 * lineHeight places the text for the VCENTER and BOTTOM anchors, spaceWidth is the step for a
	 * char not in the table, charSpacing the gap after each glyph. lowerCaseStart, the index of
	 * the first lower-case glyph, is not needed: glyphs are found by their code.
	 */
	public BitmapFont(String path, byte lineHeight, byte spaceWidth, byte charCodes[], byte charWidths[], byte charHeights[], int charX[], int charY[], byte lowerCaseStart, byte charSpacing, int viewWidth, int viewHeight)
	{
		// If loading fails, the message is printed, image stays null and the tables are still
		// stored.
		try
		{
			image = Image.createImage(path);
		}
		catch(Exception e)
		{
			System.out.println("Exception:BitmapFont:BitmapFont() : "+path+" : "+e);
		}
		this.charCodes = charCodes;
		this.charWidths = charWidths;
		this.charHeights = charHeights;
		this.charX = charX;
		this.charY = charY;
		this.lineHeight = lineHeight;
		this.spaceWidth = spaceWidth;
		this.charSpacing = charSpacing;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Draws text at x, y placed by a Graphics anchor. With fullClip the clip is set back to the
	 * whole view afterwards.
	 */
	public final void drawString(Graphics g, String text, int x, int y, int anchor, boolean fullClip)
	{
		// HCENTER shifts by half the width, rounded down: a width of 25 moves x left by 12. RIGHT
		// counts only when HCENTER is not set.
		if((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(text) >> 1;
		else if((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(text);
		// Vertical placement uses lineHeight, not a glyph's own height. TOP and BASELINE leave y
		// as given.
		if((anchor & Graphics.VCENTER) != 0)
			y -= lineHeight >> 1;
		else if((anchor & Graphics.BOTTOM) != 0)
			y -= lineHeight;

		for(int i = 0; i < text.length(); i++)
		{
			int glyph = indexOf(text.charAt(i));
			if(glyph < 0)
			{
				x += spaceWidth;
				continue;
			}
			// Clips to the glyph's cell at the pen, then draws the whole image shifted so the
			// glyph's corner lands on the pen. A glyph at 40, 8 in the image with the pen at 10,
			// 50 draws the image at -30, 42.
			g.setClip(x, y, charWidths[glyph], charHeights[glyph]);
			g.drawImage(image, x - charX[glyph], y - charY[glyph], Graphics.LEFT | Graphics.TOP);
			x += charWidths[glyph] + charSpacing;
		}
		// Without fullClip the clip stays on the last glyph's cell.
		if(fullClip)
			g.setClip(0, 0, viewWidth, viewHeight);
	}

	/** From the pen to the right edge of the last glyph. */
	private final int stringWidth(String text)
	{
		int pen = 0;
		int width = 0;
		for(int i = 0; i < text.length(); i++)
		{
			int glyph = indexOf(text.charAt(i));
			if(glyph < 0)
			{
				pen += spaceWidth;
				continue;
			}
			// Spaces after the last glyph, and the gap after it, add nothing. Spaces before it do
			// count. Widths 5 and 6 with spacing 1 give 12.
			width = pen + charWidths[glyph];
			pen = width + charSpacing;
		}
		return width;
	}

	private final int indexOf(char c)
	{
		for(int i = 0; i < charCodes.length; i++)
		{
			// The mask reads the byte as 0 to 255, so codes above 127 match. With a duplicate
			// code, the first index wins.
			if((charCodes[i] & 0xFF) == c)
				return i;
		}
		return -1;
	}
}
