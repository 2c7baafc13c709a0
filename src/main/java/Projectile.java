/**
 * A shot. In state 1 it flies along its angle from the spot {x, y} it was given or, with
 * fromPlayer, drops straight onto that spot; a player it meets loses vars[12]. It stops, hidden,
 * when it lands or its time is up.
 */
public final class Projectile extends Creature
{
	private static final int LIFETIME = 40;
	/**
	 * Where a flying shot started, or the spot a dropping shot lands on.
	 */
	public short x;
	public short y;
	public boolean fromPlayer;
	// ticks in flight
	public int age;
	public int speed;
	// 0 to 255 for a full turn
	public int angle;

	public final void init()
	{
		super.init();
		// A default taken from state[26]; Projectiles.spawn overwrites it after init.
		this.speed = this.state[26];
		setState((short)0);
	}

	public final void setState(short newState)
	{
		this.state[3] = newState;
		this.hidden = newState != 1;
	}

	public final boolean tick()
	{
		if(this.state[3] != 1)
			return false;
		this.age += 1;
		boolean landed = false;
		if(this.fromPlayer)
		{
			// A dropping shot moves down by speed each tick and stops on y: from 100 toward 130 at
			// speed 12 it goes 112, 124, 130.
			int top = this.state[9] + this.speed;
			landed = top >= this.y;
			setPosition(this.x, (short)(landed ? this.y : top));
		}
		else
			setPosition((short)(this.x + Math.cos(this.angle * Math.PI / 128) * this.speed * this.age), (short)(this.y + Math.sin(this.angle * Math.PI / 128) * this.speed * this.age));
		short[] box = getHitBox();
		for(int i = 0; i < GameData.players.length; i++)
			if(TextDraw.inRect(GameData.players[i].state[8], GameData.players[i].state[9], box))
			{
				GameData.players[i].hurt(this.vars[12]);
				landed = true;
			}
		// It still returns true on this tick and returns false on the next, so the list drops it
		// then; with LIFETIME 40 a shot flies at most 41 ticks.
		if(landed || this.age > LIFETIME)
			setState((short)0);
		return true;
	}
}
