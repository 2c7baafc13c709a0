/*
 * Runs a living actor one tick at a time. tick applies the queued speeds, steps the animation
 * through its Effect, and sends states 0, 1, 5 and 8 to hooks that subclasses override. Attacks
 * work through a box: updateAim opens it from AIM by attackDir, hasTargets and checkTarget test
 * players against it, and a hit closes it and stores a spark rectangle. hurt drains vars[4] and
 * moves the actor to state 8, and the end of that state removes it from GameData.actors.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A living actor: animated through its state table, with an attack box, damage and death.
 */
public class Creature extends Actor
{
	// {left, top, right, bottom} of the attack box by attackDir: above-left, above-right, below
	private static final short[][] AIM = { { -80, -120, 0, 0 }, { 0, -120, 80, 0 }, { -100, 0, 100, 80 } };
	// the frame on whose first tick an attack strikes
	private static final int ATTACK_FRAME = 2;
	// animation ids per state
	public short[][] stateTable;
	public int attackDir;
	public int waitTimer;
	public int cooldown;
	public boolean hidden;
	// {x, y} moved on the next tick
	public int[] speeds = new int[2];
	public short[] effectRect;
	public short[] effectResult = new short[2];
	private short[] attackBox;
	private boolean animDone;

	public void init()
	{
		// An existing vars array is kept. A fresh one has 52 slots at zero.
		if(this.vars == null)
			this.vars = new int[52];
	}

	public void setState(short newState)
	{
		this.state[3] = newState;
		// A new state closes any open attack box, so a strike never carries over from the old
		// state.
		this.attackBox = null;
		// A state with an empty row in stateTable keeps the animation that is already playing.
		if(this.stateTable[newState].length > 0)
			applyState();
	}

	public void applyState()
	{
		playAnim(this.stateTable[this.state[3]][0]);
	}

	public void playAnim(short id)
	{
		super.playAnim(id);
		this.animDone = false;
	}

	/**
	 * Moves and animates one tick and runs the base states. Returns true for states 0 to 9; from
	 * 10 up the subclass handles the state.
	 */
	public boolean tick()
	{
		short current = this.state[3];
		// Speeds are one-tick moves: they are applied and then zeroed, so a mover must set them
		// again every tick.
		setPosition((short)(this.state[8] + this.speeds[0]), (short)(this.state[9] + this.speeds[1]));
		this.speeds[0] = 0;
		this.speeds[1] = 0;
		Effects.effects[this.state[2]].update(this.state[4], this.anim);
		// The counters return to {0, 0} only after the last tick of the last frame. An action of 4
		// frames of 2 ticks therefore sets animDone 8 ticks after playAnim, and a 1-frame, 1-tick
		// action sets it on the first tick.
		if(this.anim[0] == 0 && this.anim[1] == 0)
			this.animDone = true;
		switch(current)
		{
			case 0:
				// The test uses the 240x320 view at the camera's corner: onTrigger runs inside it
				// and onStart outside it.
				if(TextDraw.inRect(this.state[8], this.state[9], Camera.getX(), Camera.getY(), Camera.getX() + 240, Camera.getY() + 320))
					onTrigger();
				else
					onStart();
			break;
			case 1:
				onIdle();
			break;
			case 5:
				onFrame();
			break;
			case 8:
				// State 8 waits for the current animation to wrap before it calls onEnd.
				if(isDone())
					onEnd();
			break;
		}
		return current < 10;
	}

	public void onTrigger()
	{
	}

	public void onStart()
	{
	}

	public void onIdle()
	{
	}

	public void onFrame()
	{
	}

	public void onEnd()
	{
		// The slot comes from state[0], which resetGame sets to the actor's own index.
		GameData.actors[this.state[0]] = null;
	}

	public final boolean isDone()
	{
		return this.animDone;
	}

	public final boolean canFire()
	{
		// This is true on one tick per loop, the first tick of frame 2, because tick 0 comes only
		// right after the frame advances.
		return this.anim[0] == ATTACK_FRAME && this.anim[1] == 0;
	}

	public final int getSpeedBonus()
	{
		return this.vars[9];
	}

	public final short[] getPos()
	{
		if(this.attackBox != null)
			return this.attackBox;
		// With no open box, the position is returned as a zero-size box at x, y.
		return new short[] { this.state[8], this.state[9], this.state[8], this.state[9] };
	}

	public final void updateAim()
	{
		short[] aim = AIM[this.attackDir];
		// attackDir must be 0 to 2. For example, direction 2 at x 300, y 200 gives {200, 200, 400,
		// 280}.
		this.attackBox = new short[] { (short)(this.state[8] + aim[0]), (short)(this.state[9] + aim[1]), (short)(this.state[8] + aim[2]), (short)(this.state[9] + aim[3]) };
	}

	// Some player stands in the open attack box.
	public final boolean hasTargets()
	{
		if(this.attackBox != null)
			for(int i = 0; i < GameData.players.length; i++)
				if(TextDraw.inRect(GameData.players[i].state[8], GameData.players[i].state[9], this.attackBox))
					return true;
		return false;
	}

	// A player inside the open attack box is hit once; the box closes and the spark starts there.
	public final void checkTarget(Player player)
	{
		if(this.attackBox == null || !TextDraw.inRect(player.state[8], player.state[9], this.attackBox))
			return;
		// The damage dealt is vars[12].
		player.hurt(this.vars[12]);
		// The box closes at the first hit, so one strike hurts at most once.
		this.attackBox = null;
		this.effectRect = player.getHitBox();
		this.effectResult[0] = 0;
		this.effectResult[1] = 0;
	}

	// Losing all of vars[4] ends it; a hit that leaves it alive triggers it.
	public void hurt(int damage)
	{
		// An actor already in state 8 takes no more damage and is not triggered again.
		if(this.state[3] == 8)
			return;
		this.vars[4] -= damage;
		// For example, vars[4] 30 and damage 40 leaves -10, so the actor moves to state 8.
		if(this.vars[4] <= 0)
			setState((short)8);
		else
			onTrigger();
	}

	public Effect renderAt(Graphics g, int x, int y)
	{
		Effect effect = Effects.effects[this.state[2]];
		// The effect is always drawn unflipped, at the counter's current frame.
		effect.draw(g, this.state[4], this.anim[0], x, y, false);
		return effect;
	}
}
