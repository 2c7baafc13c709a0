/*
 * Grows a filled rectangle over five calls to advance, and shrinks it while target is 4. draw
 * scales the rectangle by size and adds the tab labels only at full size, colouring the tab that
 * target names differently.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The character menu's panel: it opens (target 0), shows tab 1 or 2, and closes (target 4).
 */
public final class Transition
{
	private static final int STEPS = 5;
	/**
	 * style picks the colour, so it must be 0 or 1.
	 */
	private static final int[] PANEL_COLORS = { Layout.FRAME, Layout.CELL };
	public int style;
	public int target;
	private int size;

	// One step toward the target; true when it got there.
	public final boolean advance()
	{
		if(this.target == 4)
		{
			if(this.size > 0)
				this.size -= 1;
			return this.size == 0;
		}
		if(this.size < STEPS)
			this.size += 1;
		return this.size == STEPS;
	}

	// The panel at its present size centred on x, y, with the tabs once it is open.
	public final void draw(int x, int y)
	{
		Graphics g = GameMenu.currentGraphics;
		// At size 2 the panel is 200 × 2 / 5 = 80 wide and 48 high.
		int w = 200 * this.size / STEPS;
		int h = 120 * this.size / STEPS;
		g.setColor(PANEL_COLORS[this.style]);
		g.fillRect(x - (w >> 1), y - (h >> 1), w, h);
		if(this.size < STEPS)
			return;
		for(int tab = 0; tab < GameMenu.characterTabs.length; tab++)
			GraphicsUtil.drawOutlinedString(g, GameMenu.characterTabs[tab], x - 50 + 100 * tab, y - 10, Graphics.TOP | Graphics.HCENTER, this.target == tab + 1 ? 16711680 : 16777215, 0);
	}

	public static final void drawBackground(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
	}
}
