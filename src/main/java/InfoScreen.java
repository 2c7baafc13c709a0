/*
 * Shows a scrolling text. show sets the layout, the state to return to and the text, and resets
 * the scroll. draw records the text's height, which update then uses to stop scrolling down.
 */
import javax.microedition.lcdui.Graphics;

/**
 * State 40: a text in a layout's frame, '&' breaking lines; up and down scroll, back returns.
 */
public final class InfoScreen
{
	private static int layout;
	private static int backState;
	private static String text;
	private static int scroll;
	private static int textHeight;

	public static final void show(int newLayout, int newBackState, String newText)
	{
		layout = newLayout;
		backState = newBackState;
		text = newText;
		scroll = 0;
	}

	public static final void update()
	{
		short[] rect = Layout.getPart(layout, 0);
		if(Input.isPressed(1))
			scroll = Math.min(0, scroll + TextMetrics.lineHeight + 2);
		else if(Input.isPressed(2) && textHeight + scroll > rect[3] - 10)
			scroll -= TextMetrics.lineHeight + 2;
		else if(Input.isPressed(8192 | 32768))
			GameCanvas.setState((byte)backState);
	}

	public static final void draw(Graphics g)
	{
		GameMenu.drawBackground(g);
		Layout.drawPart(g, layout, 0);
		short[] rect = Layout.getPart(layout, 0);
		textHeight = GraphicsUtil.drawWrappedTextOutlined(g, text, scroll, rect[0] + 5, rect[1] + 5, rect[2] - 10, rect[3] - 10, Graphics.TOP | Graphics.LEFT, 16777215, 0);
		g.setColor(16777215);
		g.drawString("返回", 235, 318, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
