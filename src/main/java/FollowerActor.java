/**
 * Creature that teleports between anchor actors and shoots at the player. onStart and onIdle move
 * it to state 10 once the current animation is done. State 10 leads to 12, where it waits vars[51]
 * ticks and jumps to an anchor, then state 11 returns it to state 0. In attack state 5, onFrame
 * fires either one shot aimed at the first player (attackDir 0) or an eight-way spread (attackDir
 * 1). Once the jump counter in vars[54] reaches TextDraw.roll(4, 6), it jumps to the vars[50]
 * anchor and uses the spread.
 */
public final class FollowerActor extends Creature
{
	/**
	 * Indexed by state[3]; state 5 holds one animation per attackDir, 3 for the aimed shot and 4
	 * for the spread.
	 */
	public static final short[][] stateMap = { { 0 }, { 5 }, new short[0], new short[0], new short[0], { 3, 4 }, { 6 }, new short[0], { 7 }, { 0 }, { 0 }, { 2 }, { 1 }, { 11 } };

	public FollowerActor()
	{
		this.stateTable = stateMap;
	}

	public final void init()
	{
		this.vars = new int[55];
		super.init();
		// Copies spawn parameters into vars: 46 to 49 hold the anchor ids, 50 the spread anchor,
		// 51 the wait before jumping, and 12 the value passed to each projectile.
		this.vars[4] = (this.vars[5] = this.state[26]);
		this.vars[12] = this.state[34];
		this.vars[13] = this.state[35];
		this.vars[46] = this.state[43];
		this.vars[47] = this.state[44];
		this.vars[48] = this.state[45];
		this.vars[49] = this.state[46];
		this.vars[50] = this.state[50];
		this.vars[51] = this.state[47];
		this.vars[52] = this.state[48];
		this.vars[53] = this.state[49];
		this.vars[9] = this.state[27];
		setState((short)0);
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
		super.playAnim(stateMap[this.state[3]][index]);
	}

	public final void setState(short newState)
	{
		super.setState(newState);
	}

	public final boolean tick()
	{
		this.waitTimer += 1;
		if(super.tick())
			return true;
		switch(this.state[3])
		{
			case 10:
				onApproach();
			break;
			case 11:
				onIdleDone();
			break;
			case 12:
				jumpToAnchor();
			break;
			default:
			break;
		}
		return true;
	}

	public final void onTrigger()
	{
		if(isDone())
			setState((short)5);
	}

	public final void onFrame()
	{
		super.onFrame();
		if(canFire())
		{
			// The spread uses angles 0, 32 and so on up to 224; the aimed shot uses the angle from
			// this actor to the first player.
			short[] pos = getPos();
			if(this.attackDir == 0)
			{
				int angle = TextDraw.angleTo(GameData.players[0].state[8] - pos[0], GameData.players[0].state[9] - pos[1]);
				Projectiles.spawn(null, 5, this.state[6], 9, 10, pos[0], pos[1], 0, 0, angle, 13, this.vars[12], this, false);
			}
			else
				// spread shot in eight directions
				for(int i = 0; i < 8; i++)
					Projectiles.spawn(null, 5, this.state[6], 8, 10, pos[0], pos[1], 0, 0, i * 32, 11, this.vars[12], this, false);
		}
		if(isDone())
			setState((short)1);
	}

	public final void onIdle()
	{
		if(isDone())
			setState((short)10);
	}

	public final void onApproach()
	{
		if(isDone())
		{
			setState((short)12);
			this.waitTimer = 0;
		}
	}

	public final void jumpToAnchor()
	{
		if(this.waitTimer >= this.vars[51])
		{
			Actor anchor;
			if(this.vars[54] >= TextDraw.roll(4, 6))
			{
				anchor = GameData.getActor(this.vars[50]);
				this.attackDir = 1;
				this.vars[54] = 0;
			}
			else
			{
				// Picks one of the anchor ids from vars[46] to vars[49] and counts the jump toward
				// the next spread.
				anchor = GameData.getActor(this.vars[TextDraw.roll(46, 49)]);
				this.vars[54] += 1;
				this.attackDir = 0;
			}
			if(anchor != null)
			{
				setPosition(anchor.state[8], anchor.state[9]);
				setState((short)11);
			}
			else
			{
				System.out.println("张角关联的点没有激活！！！！！！！！");
			}
		}
	}

	public final void onIdleDone()
	{
		if(isDone())
			setState((short)0);
	}

	public final void onStart()
	{
		if(isDone())
			setState((short)10);
	}

	public final void onEnd()
	{
		super.onEnd();
	}
}
