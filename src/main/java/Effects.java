/**
 * The game's animations. Actors name theirs in state[2].
 */
public final class Effects
{
	/**
	 * These are indexes into effects, so the order of the array below must match them.
	 */
	public static final short BUBBLE = 0;
	public static final short SPARK = 1;
	public static final short PLAYER = 2;
	public static final short PERSON = 3;
	public static final short MONSTER = 4;
	public static final short BOSS = 5;
	public static final short SHOT = 6;
	public static final short MARKER = 7;
	public static final short LINKED = 8;
	/**
	 * Each row follows Effect's layout: frames, ticks per frame, box offset and size, colour, and
	 * the label flag. Rows of width 0, such as bubble action 0 and boss action 1, keep animating
	 * but draw nothing. The spark's single action of 4 one-tick frames wraps every 4 ticks.
	 */
	public static final Effect[] effects = {
		// the bubbles: 1 and 2 show and hold the two-line one, 3 and 4 the one-line one
		new Effect(new int[][] { { 1, 1, 0, 0, 0, 0, 0, 0 }, { 3, 2, -57, -101, 114, 46, 16777215, 0 }, { 1, 1, -57, -101, 114, 46, 16777215, 0 }, { 3, 2, -57, -78, 114, 23, 16777215, 0 }, { 1, 1, -57, -78, 114, 23, 16777215, 0 } }),
		new Effect(new int[][] { { 4, 1, -8, -8, 16, 16, 16776960, 0 } }),
		// stand, attack, hurt, dead
		new Effect(new int[][] { { 4, 2, -10, -40, 20, 40, 3178751, 0 }, { 4, 2, -16, -44, 32, 44, 8438015, 0 }, { 2, 3, -10, -40, 20, 40, 16744576, 0 }, { 4, 3, -20, -10, 40, 10, 4210752, 0 } }),
		new Effect(new int[][] { { 1, 1, -10, -40, 20, 40, 41088, 0 } }),
		new Effect(new int[][] { { 4, 2, -16, -40, 32, 40, 10502144, 1 } }),
		// 1 is the vanished boss
		new Effect(new int[][] { { 4, 2, -20, -48, 40, 48, 8388736, 1 }, { 4, 2, 0, 0, 0, 0, 0, 0 } }),
		new Effect(new int[][] { { 2, 2, -5, -5, 10, 10, 16711935, 0 } }),
		new Effect(new int[][] { { 1, 1, -4, -4, 8, 8, 8421504, 0 } }),
		new Effect(new int[][] { { 1, 1, -24, -62, 48, 18, 12632256, 1 } })
	};
}
