/*
 * Runs the player creature. init fills the stats array from pairs and enters idle. onIdle moves
 * the player with the arrow keys and starts an attack on fire. onFrame applies the attack to
 * nearby creatures and returns to idle when the animation ends. hurt lowers hp and picks the hurt
 * or dead state. The state sits in state[3] and the position in state[8] and state[9], and save
 * and load stream the 69 stats after Creature's own data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The player: arrows move, fire attacks the creatures in reach.
 */
public final class Player extends Creature
{
	// 0 stand, 1 idle, 5 attack, 6 hurt, 8 dead
	public static final short[][] stateMap = { { 0 }, { 0 }, new short[0], new short[0], new short[0], { 1 }, { 2 }, new short[0], { 3 } };
	// pairs of stat and value of a new game: hp, mp, level, exp, skill points, attack, defence,
	// stat 47, skill-tree points, rage
	private static final short[] START_STATS = { 4, 100, 5, 100, 6, 50, 7, 50, 8, 1, 9, 0, 37, 100, 10, 30, 12, 10, 13, 5, 47, 3, 38, 3, 55, 0, 56, 100 };
	private static final int STEP = 6;
	private static final int REACH = 40;
	public int[] stats = new int[69];

	public Player()
	{
		// Set in the constructor, so the map is in place before init or any setState runs.
		this.stateTable = stateMap;
	}

	public final void init()
	{
		super.init();
		// Walks START_STATS two at a time, an index and then a value, so the first pair sets
		// stats[4] to 100; indices not listed are left as they are.
		for(int i = 0; i < START_STATS.length; i += 2)
			this.stats[START_STATS[i]] = START_STATS[i + 1];
		setState((short)1);
	}

	// Not attacking, hurt or dead.
	public final boolean canAct()
	{
		return this.state[3] != 5 && this.state[3] != 6 && this.state[3] != 8;
	}

	public final int getSkillPoints()
	{
		return this.stats[10];
	}

	public final void addSkillExp(int points)
	{
		this.stats[10] += points;
	}

	// The HUD portrait, in layout 3's part 1.
	public final void drawIcon(Graphics g)
	{
		short[] rect = Layout.getPart(3, 1);
		Effects.effects[this.state[2]].draw(g, 0, 0, rect[0] + (rect[2] >> 1), rect[1] + rect[3] - 2, false);
	}

	public final boolean tick()
	{
		if(!super.tick())
			return false;
		// A hurt player returns to idle once the hurt animation is done; this check runs only
		// while Creature's tick reports the player active.
		if(this.state[3] == 6 && isDone())
			setState((short)1);
		return true;
	}

	public final void onIdle()
	{
		// Opposite keys cancel: holding both 8 and 4 gives 6 - 6 = 0.
		int dx = (Input.isHeld(8) ? STEP : 0) - (Input.isHeld(4) ? STEP : 0);
		int dy = (Input.isHeld(2) ? STEP : 0) - (Input.isHeld(1) ? STEP : 0);
		// Each axis is clamped to 0..LEVEL_WIDTH or 0..LEVEL_HEIGHT; at x 2 with key 4 held, 2 - 6
		// = -4 becomes 0.
		setPosition((short)Math.max(0, Math.min(GameData.LEVEL_WIDTH, this.state[8] + dx)), (short)Math.max(0, Math.min(GameData.LEVEL_HEIGHT, this.state[9] + dy)));
		if(Input.isPressed(16384))
			setState((short)5);
	}

	public final void onFrame()
	{
		if(canFire())
			for(int i = 0; i < GameData.actors.length; i++)
			{
				Actor actor = GameData.actors[i];
				// The reach is a square with its edges included, so a player at (100, 100) hits a
				// creature at (140, 60). Hidden creatures, those with vars[4] at or below 0, and
				// the player itself are skipped.
				if(actor instanceof Creature && actor != this && !((Creature)actor).hidden && actor.vars[4] > 0 && TextDraw.inRect(actor.state[8], actor.state[9], this.state[8] - REACH, this.state[9] - REACH, this.state[8] + REACH, this.state[9] + REACH))
					((Creature)actor).hurt(this.stats[12]);
			}
		if(isDone())
			setState((short)1);
	}

	public final void hurt(int damage)
	{
		if(this.state[3] == 8)
			return;
		this.stats[4] -= damage;
		// Hp that falls to or below 0 is clamped to 0 and the player dies, so 4 hp taking 10
		// damage ends at 0, not -6.
		if(this.stats[4] > 0)
			setState((short)6);
		else
		{
			this.stats[4] = 0;
			setState((short)8);
		}
	}

	// At 0 hp the game goes back to the main menu.
	public final void onEnd()
	{
		GameCanvas.setState((byte)2);
	}

	public final void save(DataOutputStream out)
			throws Exception
	{
		super.save(out);
		// No count is written first, so load must read the same stats.length ints in the same
		// order.
		for(int i = 0; i < this.stats.length; i++)
			out.writeInt(this.stats[i]);
	}

	public final void load(DataInputStream in)
			throws Exception
	{
		super.load(in);
		for(int i = 0; i < this.stats.length; i++)
			this.stats[i] = in.readInt();
	}
}
