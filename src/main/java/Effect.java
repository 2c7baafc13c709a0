/*
 * Plays a table of actions. update steps a {frame, tick} pair that the caller owns, and draw
 * renders the current action at a point as a filled box with an outline, optionally labelled with
 * the action number. An out-of-range action uses row 0 in both.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An animation: each action a number of frames shown for a number of ticks each. The art is
 * missing, so a frame is drawn as a plain box.
 */
public final class Effect
{
	// per action: frames, ticks per frame, box left, top, width and height from the drawing
	// point, colour, and 1 where the action's number is written on the box
	private int[][] actions;

	public Effect(int[][] actions)
	{
		this.actions = actions;
	}

	// An action the table lacks plays as its first one.
	private int[] getAction(int action)
	{
		return action < this.actions.length ? this.actions[action] : this.actions[0];
	}

	/**
	 * Moves counters {frame, tick} on one tick; after the action's last frame they are back at
	 * {0, 0}.
	 */
	public final void update(short action, short[] counters)
	{
		int[] row = getAction(action);
		// With 3 frames of 2 ticks, starting at {0, 0}, the counters run {0,1}, {1,0}, {1,1},
		// {2,0}, {2,1}, then back to {0,0}.
		if(++counters[1] < row[1])
			return;
		counters[1] = 0;
		if(++counters[0] >= row[0])
			counters[0] = 0;
	}

	public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip)
	{
		int[] row = getAction(action);
		// A zero width draws nothing, so such an action still animates but stays invisible.
		if(row[4] == 0)
			return;
		g.setColor(row[6]);
		g.fillRect(x + row[2], y + row[3], row[4], row[5]);
		g.setColor(0);
		// The outline is one pixel smaller in each direction so it lies on the fill's edge pixels.
		g.drawRect(x + row[2], y + row[3], row[4] - 1, row[5] - 1);
		if(row[7] == 1)
			g.drawString(String.valueOf(action), x, y + row[3], Graphics.TOP | Graphics.HCENTER);
	}
}
