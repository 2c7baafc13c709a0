/*
 * Enemy creature that attacks the first player from above or below and can drop a linked
 * projectile on them. When idle, it checks reach with findAttackDirection. A hit above-left or
 * above-right starts attack state 5, and a hit below passes through states 12 and 10 before
 * attacking. When TextDraw.chance(vars[49]) passes, state 13 instead sends the vars[51] projectile
 * down from the top of the screen. After an attack, state 11 ends in idle with a 15-tick cooldown,
 * and each state change moves the vars[50] companion actor onto this one.
 */
import javax.microedition.lcdui.Graphics;

public final class HostileActor extends Creature
{
	/**
	 * Scratch rectangle shared by all instances, rewritten on every findAttackDirection call.
	 */
	public static short[] hitBox = new short[4];
	/**
	 * Indexed by state[3]; state 5 picks one of three animations by attackDir.
	 */
	public static final short[][] stateMap = { { 0 }, new short[0], { 0 }, new short[0], new short[0], { 1, 2, 6 }, { 13 }, new short[0], { 12 }, { 0 }, { 4 }, { 8 }, { 3 }, { 9 }, { 10 }, { 11 } };

	public HostileActor()
	{
		this.stateTable = stateMap;
	}

	/**
	 * Calls checkTarget for each player when pos[0] differs from pos[2]. This happens before the
	 * freeze test, so it still runs while state[7] is 15 to 18 and all other logic is skipped.
	 */
	public final boolean tick()
	{
		short[] pos = getPos();
		if(pos[0] != pos[2])
			for(int i = 0; i < GameData.players.length; i++)
				checkTarget(GameData.players[i]);
		if(this.state[7] >= 15 && this.state[7] <= 18)
			return true;
		if(super.tick())
			return true;
		switch(this.state[3])
		{
			case 10:
				onRetreat();
			return true;
			case 11:
				onCooldown();
			return true;
			case 12:
				onApproachDone();
			return true;
			case 13:
				spawnProjectile();
			return true;
			case 14:
				return true;
			case 15:
				onHitFrame();
			return true;
		}
		return true;
	}

	public final void onStart()
	{
		setState((short)1);
	}

	public final void onEnd()
	{
		// On removal the companion plays animation 15, and the projectile is set back to state 1
		// with fromPlayer cleared.
		super.onEnd();
		HostileActor linked;
		if((linked = (HostileActor)GameData.getActor(this.vars[50])) != null)
			linked.playAnim((short)15);
		Projectile proj;
		if((proj = (Projectile)GameData.getActor(this.vars[51])) != null)
		{
			proj.setState((short)1);
			proj.fromPlayer = false;
		}
	}

	public final void onTrigger()
	{
		setState((short)1);
	}

	public final void onIdle()
	{
		// A positive cooldown only counts down, so after state 11 the actor waits 15 idle calls
		// before checking reach again.
		if(this.cooldown > 0)
		{
			this.cooldown -= 1;
			return;
		}
		int dir;
		if((dir = findAttackDirection()) >= 0 && TextDraw.chance(this.vars[49]))
		{
			setState((short)13);
			return;
		}
		// A dir of -1 matches no case and leaves the actor idle.
		switch(dir)
		{
			case 0:
				this.attackDir = 0;
				setState((short)5);
			break;
			case 1:
				this.attackDir = 1;
				setState((short)5);
			break;
			case 2:
				this.attackDir = 2;
				setState((short)12);
			break;
		}
	}

	/**
	 * Runs once the drop animation ends. The projectile is placed at the first player's x and the
	 * camera's top y, given this actor's values in vars 4, 5, 12 and 13, and restarted with age 0.
	 */
	public final void spawnProjectile()
	{
		if(isDone())
		{
			setState((short)14);
			Projectile proj;
			if((proj = (Projectile)GameData.getActor(this.vars[51])) != null)
			{
				proj.x = GameData.players[0].state[8];
				proj.y = GameData.players[0].state[9];
				proj.setPosition(proj.x, (short)Camera.getY());
				proj.setState((short)1);
				proj.vars[4] = this.vars[4];
				proj.vars[13] = this.vars[13];
				proj.vars[12] = this.vars[12];
				proj.vars[5] = this.vars[5];
				proj.fromPlayer = true;
				proj.age = 0;
			}
		}
	}

	public final void onHitFrame()
	{
		if(isDone())
			setState((short)1);
	}

	public final void onApproachDone()
	{
		if(isDone())
			setState((short)10);
	}

	public final void onRetreat()
	{
		if(isDone())
			setState((short)5);
	}

	public final void onCooldown()
	{
		if(isDone())
		{
			setState((short)1);
			this.cooldown = 15;
		}
	}

	// 0: player above-left, 1: above-right, 2: below; -1 when out of reach
	public final int findAttackDirection()
	{
		// Boxes are left, top, right, bottom, and the first one containing the player wins. With x
		// = 100, y = 200 and vars[47] = 60, box 0 spans x 40 to 100 and y 80 to 200, and box 1
		// spans x 100 to 160. Box 2 spans x 0 to 200 and reaches from y 200 down by vars[46].
		int dir = 0;
		short playerX = GameData.players[0].state[8];
		short playerY = GameData.players[0].state[9];
		short x = this.state[8];
		short y = this.state[9];
		hitBox[0] = ((short)(x - this.vars[47]));
		hitBox[1] = ((short)(y - 120));
		hitBox[2] = x;
		hitBox[3] = y;
		if(TextDraw.inRect(playerX, playerY, hitBox))
			return 0;
		hitBox[0] = x;
		hitBox[1] = ((short)(y - 120));
		hitBox[2] = ((short)(x + this.vars[47]));
		hitBox[3] = y;
		if(TextDraw.inRect(playerX, playerY, hitBox))
			return 1;
		hitBox[0] = ((short)(x - 100));
		hitBox[1] = y;
		hitBox[2] = ((short)(x + 100));
		hitBox[3] = ((short)(y + this.vars[46]));
		if(TextDraw.inRect(playerX, playerY, hitBox))
			return 2;
		return -1;
	}

	public final void onFrame()
	{
		super.onFrame();
		// While visible, a positive speed bonus is added to speeds[1] every frame.
		if((!this.hidden) && (getSpeedBonus() > 0))
			this.speeds[1] += getSpeedBonus();
		if(canFire())
		{
			updateAim();
			if(hasTargets())
				for(int i = 0; i < GameData.players.length; i++)
					checkTarget(GameData.players[i]);
		}
		if(isDone())
			setState((short)11);
	}

	public final Effect renderAt(Graphics g, int x, int y)
	{
		// A pending effectRect plays SPARK frame 13 at the rect's centre, (left + right) >> 1, so
		// 10 and 30 give 20. The rect is cleared once the effect's counters return to zero.
		Effect effect = super.renderAt(g, x, y);
		if(this.effectRect != null)
		{
			effect = Effects.effects[Effects.SPARK];
			effect.update((short)13, this.effectResult);
			effect.draw(g, 13, this.effectResult[0], (this.effectRect[0] + this.effectRect[2] >> 1) - Camera.getX(), (this.effectRect[1] + this.effectRect[3] >> 1) - Camera.getY(), false);
			if(this.effectResult[0] == 0 && this.effectResult[1] == 0)
				this.effectRect = null;
		}
		return effect;
	}

	/**
	 * Changes are ignored while state[7] is 15 to 18, and requests for state 6 are dropped. After
	 * a change the companion moves onto this actor; when kind is 5 it plays 16, 17 or 18 for
	 * attackDir 0, 1 or 2, otherwise it plays 15.
	 */
	public final void setState(short newState)
	{
		if(this.state[7] >= 15 && this.state[7] <= 18)
			return;
		if(newState == 6)
			return;
		super.setState(newState);
		HostileActor linked;
		if((linked = (HostileActor)GameData.getActor(this.vars[50])) != null)
		{
			linked.setPosition(this.state[8], this.state[9]);
			if(this.kind == 5)
			{
				if(this.attackDir == 0)
					linked.playAnim((short)16);
				else if(this.attackDir == 1)
					linked.playAnim((short)17);
				else if(this.attackDir == 2)
					linked.playAnim((short)18);
			}
			else
				linked.playAnim((short)15);
		}
	}

	public final void applyState()
	{
		int index = 0;
		switch(this.state[3])
		{
			case 5:
				index = this.attackDir;
			break;
			default:
			break;
		}
		playAnim(stateMap[this.state[3]][index]);
	}

	public final void init()
	{
		// vars[46] and vars[47] size the below and side reach boxes, vars[49] is the drop chance,
		// vars[50] the companion id and vars[51] the projectile id.
		this.vars = new int[52];
		super.init();
		this.vars[4] = (this.vars[5] = this.state[26]);
		this.vars[12] = this.state[34];
		this.vars[13] = this.state[35];
		this.vars[46] = this.state[37];
		this.vars[47] = this.state[38];
		this.vars[48] = this.state[36];
		this.vars[49] = this.state[39];
		this.vars[50] = this.state[46];
		this.vars[51] = this.state[47];
		this.vars[9] = this.state[27];
		setState((short)1);
	}
}
