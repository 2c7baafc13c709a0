/*
 * Turns key events into bits and gives each tick a steady snapshot. The event side fills down and
 * pending, and nextTick copies them into pressed and held, which the game reads. A key pressed and
 * released within one tick still counts as pressed and held for that tick.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The keys as bits: 1 up, 2 down, 4 left, 8 right, 4096 left soft key, 8192 right soft key,
 * 16384 fire, 32768 the 0 key. A mask matches any of its bits.
 */
public final class Input
{
	// pairs of key code and bit
	private static final int[] KEYS = { Canvas.KEY_NUM2, 1, Canvas.KEY_NUM8, 2, Canvas.KEY_NUM4, 4, Canvas.KEY_NUM6, 8, -6, 4096, -7, 8192, Canvas.KEY_NUM5, 16384, Canvas.KEY_NUM0, 32768 };
	// pairs of game action and bit
	private static final int[] ACTIONS = { Canvas.UP, 1, Canvas.DOWN, 2, Canvas.LEFT, 4, Canvas.RIGHT, 8, Canvas.FIRE, 16384 };
	private static int down;
	private static int held;
	private static int pressed;
	// pressed since the last tick began
	private static int pending;

	public static final int getBits(int keyCode, int gameAction)
	{
		// Key codes are checked first, so a number key keeps its own bit even if it also has a
		// game action.
		for(int i = 0; i < KEYS.length; i += 2)
			if(KEYS[i] == keyCode)
				return KEYS[i + 1];
		for(int i = 0; i < ACTIONS.length; i += 2)
			if(ACTIONS[i] == gameAction)
				return ACTIONS[i + 1];
		// Unknown keys give 0 and so change nothing.
		return 0;
	}

	public static final void keyPressed(int bits)
	{
		down |= bits;
		pending |= bits;
	}

	public static final void keyReleased(int bits)
	{
		down &= ~bits;
	}

	// Called as each tick begins: the keys pressed since the last one count as pressed, and as
	// held with those still down.
	public static final void nextTick()
	{
		pressed = pending;
		pending = 0;
		held = down | pressed;
	}

	public static final boolean isPressed(int mask)
	{
		return (pressed & mask) != 0;
	}

	public static final boolean isHeld(int mask)
	{
		return (held & mask) != 0;
	}

	public static final void clear()
	{
		down = 0;
		held = 0;
		pressed = 0;
		pending = 0;
	}
}
