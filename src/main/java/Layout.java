/*
 * Looks up and fills rectangles from PARTS by layout and part index. getPart hands out copies for
 * placing text. The draw methods fill the stored rectangle in the part's own colour, a given
 * colour or the selection colour. Layouts and parts that are null throw when asked for, so callers
 * must use only defined indexes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The screen layouts of the menus and the HUD. The art is missing, so each part is a plain
 * rectangle: 2 the confirm box and button panel, 3 the HUD, 7 the property screen, 8 the skill
 * screen, 9 the info screen.
 */
public final class Layout
{
	/**
	 * Colours shared by the frames, label cells, value cells and the selection.
	 */
	public static final int FRAME = 2109520;
	public static final int CELL = 4214896;
	private static final int VALUE = 3162208;
	private static final int SELECTED = 14721024;
	// per layout, per part: x, y, width, height, colour
	private static final int[][][] PARTS = {
		null,
		null,
		{ { 104, 252, 16, 16, 12632256 }, null, null, { 10, 240, 110, 40, VALUE }, null, { 20, 252, 16, 16, SELECTED }, null, null, { 44, 252, 16, 16, 41184 }, null, { 20, 110, 200, 95, VALUE }, null, { 130, 240, 100, 40, VALUE } },
		{ null, { 2, 2, 36, 36, 2105376 }, { 40, 2, 108, 32, 2105376 }, null, null, null, null, null, { 0, 316, 240, 4, 0 }, null, { 44, 5, 100, 7, 14688288 }, { 44, 15, 100, 7, 2113760 }, { 2, 40, 36, 14, 0 }, { 152, 2, 30, 14, 0 }, { 44, 25, 100, 5, SELECTED } },
		null,
		null,
		null,
		{ { 10, 20, 220, 280, FRAME },
			{ 20, 40, 80, 22, CELL }, { 20, 70, 80, 22, CELL }, { 20, 100, 80, 22, CELL }, { 20, 130, 80, 22, CELL }, { 20, 160, 80, 22, CELL }, { 20, 190, 80, 22, CELL }, { 20, 220, 80, 22, CELL }, { 20, 250, 80, 22, CELL },
			{ 110, 40, 110, 22, VALUE }, { 110, 70, 110, 22, VALUE }, { 110, 100, 110, 22, VALUE }, { 110, 130, 110, 22, VALUE }, { 110, 160, 110, 22, VALUE }, { 110, 190, 110, 22, VALUE }, { 110, 220, 110, 22, VALUE }, { 110, 250, 110, 22, VALUE },
			{ 10, 20, 220, 14, CELL }, { 10, 290, 220, 10, CELL },
			{ 114, 43, 100, 18, 0 }, { 114, 73, 100, 18, 0 }, { 114, 103, 100, 18, 0 }, { 114, 133, 100, 18, 0 }, { 114, 163, 100, 18, 0 }, { 114, 193, 100, 18, 0 }, { 114, 223, 100, 18, 0 }, { 114, 253, 100, 18, 0 } },
		{ null, { 10, 20, 220, 280, FRAME },
			{ 20, 50, 60, 40, CELL }, { 20, 110, 60, 40, CELL }, { 20, 170, 60, 40, CELL }, { 20, 230, 60, 40, CELL },
			{ 90, 50, 30, 18, VALUE }, { 125, 50, 85, 18, VALUE }, { 90, 71, 120, 10, 0 },
			{ 90, 110, 30, 18, VALUE }, { 125, 110, 85, 18, VALUE }, { 90, 131, 120, 10, 0 },
			{ 90, 170, 30, 18, VALUE }, { 125, 170, 85, 18, VALUE }, { 90, 191, 120, 10, 0 },
			{ 90, 230, 30, 18, VALUE }, { 125, 230, 85, 18, VALUE }, { 90, 251, 120, 10, 0 },
			{ 96, 51, 24, 16, 0 }, { 90, 83, 120, 16, 0 }, { 96, 111, 24, 16, 0 }, { 90, 143, 120, 16, 0 }, { 96, 171, 24, 16, 0 }, { 90, 203, 120, 16, 0 }, { 96, 231, 24, 16, 0 }, { 90, 263, 120, 16, 0 },
			{ 170, 24, 50, 16, 0 } },
		{ { 10, 20, 220, 280, FRAME } }
	};

	// A copy of the part's {x, y, w, h}, for the caller to change.
	public static final short[] getPart(int layout, int part)
	{
		int[] row = PARTS[layout][part];
		// Each row is x, y, width, height, colour. The copy drops the colour and narrows the rest
		// to short, which fits every value in PARTS.
		return new short[] { (short)row[0], (short)row[1], (short)row[2], (short)row[3] };
	}

	public static final short[] getPartRect(short layout, short part)
	{
		return getPart(layout, part);
	}

	public static final void drawPart(Graphics g, int layout, int part)
	{
		// Fills the whole part width in the part's own colour.
		drawPartBar(g, layout, part, PARTS[layout][part][2], -1);
	}

	public static final void drawPartSelected(Graphics g, int layout, int part)
	{
		// Fills the whole part width in the selection colour.
		drawPartBar(g, layout, part, PARTS[layout][part][2], SELECTED);
	}

	public static final void drawPartUnselected(Graphics g, int layout, int part)
	{
		drawPart(g, layout, part);
	}

	// Fills width of the part, in color or, for -1, the part's own.
	public static final void drawPartBar(Graphics g, int layout, int part, int width, int color)
	{
		int[] row = PARTS[layout][part];
		g.setColor(color == -1 ? row[4] : color);
		// Position and height come from the part and only the width comes from the caller. A bar
		// can therefore show a fraction, so width 50 on a part 100 wide fills half.
		g.fillRect(row[0], row[1], width, row[3]);
	}

	// A full bar is drawn in white where the colour is -1.
	public static final void drawPartBarFull(Graphics g, int layout, int part, int width, int color)
	{
		// -1 becomes white here, because drawPartBar would read -1 as the part's own colour.
		drawPartBar(g, layout, part, width, color == -1 ? 16777215 : color);
	}

	public static final void drawTextInRect(Graphics g, String text, short[] rect, int attr, int anchor)
	{
		GameData.applyFont(g, GameData.getFont(attr), attr);
		// The text is placed at the rect's corner with the given anchor, and the rect's size is
		// not used.
		g.drawString(text, rect[0], rect[1], anchor);
	}

	// The scroll arrow.
	public static final void drawIcon(Graphics g, int id, int x, int y)
	{
		g.setColor(16777215);
		// Two triangles sharing a base form a diamond 8 wide and 8 tall, centred on x, y.
		g.fillTriangle(x - 4, y, x + 4, y, x, y - 4);
		g.fillTriangle(x - 4, y, x + 4, y, x, y + 4);
	}
}
