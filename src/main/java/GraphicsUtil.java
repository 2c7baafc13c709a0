/*
 * Draws text and shapes for the menus: wrapped and outlined text, plus solid and translucent
 * rectangles. It also stops sounds and loads images. drawWrappedTextOutlined measures each
 * character with the current font and draws only the lines that lie wholly inside the box. Callers
 * scroll by changing the offset and use the returned height to limit it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Drawing helpers of the menus, and the sound and image loading they need.
 */
public final class GraphicsUtil
{
	// Darkens the whole screen.
	public static final void drawShade(Graphics g, int type)
	{
		fillTranslucentRect(g, new short[] { 0, 0, 240, 320 }, -2147483648);
	}

	public static final int drawWrappedText(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor)
	{
		return drawWrappedTextOutlined(g, text, scroll, x, y, w, h, anchor, g.getColor(), -1);
	}

	/**
	 * Wraps text to w, '&' breaking a line, and draws the lines that fall inside the box from
	 * y + scroll on. Returns the whole text's height.
	 */
	public static final int drawWrappedTextOutlined(Graphics g, String text, int scroll, int x, int y, int w, int h, int anchor, int color, int outline)
	{
		Font font = g.getFont();
		// For centred text, x moves to the middle of the box so each line centres there.
		if((anchor & Graphics.HCENTER) != 0)
			x += w >> 1;
		int height = 0;
		int start = 0;
		while(start < text.length())
		{
			int end = start;
			int width = 0;
			// A line takes at least one character even when that character is wider than w, so the
			// loop always advances.
			while(end < text.length() && text.charAt(end) != '&' && (end == start || width + font.charWidth(text.charAt(end)) <= w))
				width += font.charWidth(text.charAt(end++));
			int top = y + scroll + height;
			// Lines above the top or cut off by the bottom are not drawn but still count in the
			// height.
			if(top >= y && top + font.getHeight() <= y + h)
				drawOutlinedString(g, text.substring(start, end), x, top, anchor, color, outline);
			height += font.getHeight();
			// An '&' ends the line and is skipped. For example, "a&&b" gives the lines "a", an
			// empty line and "b".
			start = end < text.length() && text.charAt(end) == '&' ? end + 1 : end;
		}
		return height;
	}

	// A negative outline draws none.
	public static final void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outline)
	{
		if(outline >= 0)
		{
			g.setColor(outline);
			// Four copies shifted one pixel each way form the outline under the final draw.
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x, y + 1, anchor);
			g.drawString(s, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static final void fillRect(Graphics g, short[] rect, int color)
	{
		g.setColor(color);
		g.fillRect(rect[0], rect[1], rect[2], rect[3]);
	}

	public static final void fillTranslucentRect(Graphics g, short[] rect, int argb)
	{
		// Every pixel of a w by h image gets the same ARGB value, and createRGBImage with alpha
		// true keeps that alpha.
		int[] pixels = new int[rect[2] * rect[3]];
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = argb;
		g.drawImage(Image.createRGBImage(pixels, rect[2], rect[3], true), rect[0], rect[1], Graphics.TOP | Graphics.LEFT);
	}

	public static final void stopSound(Player player)
	{
		if(player == null)
			return;
		try
		{
			player.stop();
			player.close();
		}
		catch(Exception e)
		{
			System.out.println("stopSound(): " + e);
		}
	}

	// Loads /name.png, or null where it can't be read.
	public static final Image loadImage(String name)
	{
		try
		{
			return Image.createImage("/" + name + ".png");
		}
		catch(IOException e)
		{
			System.out.println("loadImage(): " + name + " " + e);
			return null;
		}
	}
}
