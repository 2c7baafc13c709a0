/*
 * Keeps everything an actor saves in one short array, and adds moves, animation restarts, a status
 * test, the hit box, and stream save and load on top of it. Subclasses override setState and
 * playAnim. A load swaps in the whole array that readShorts returns, so every index keeps the
 * meaning given above.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Every object of the level. state holds all that a save keeps: [0] id, [2] effect, [3] state,
 * [4] animation, [6] layer, [7] status, [8] x, [9] y, [10] and [11] the half width and height of
 * the hit box, and from [26] on the parameters that the inits copy.
 */
public class Actor
{
	public static final int STATUS_N = 1;
	public short[] state = new short[51];
	public int[] vars;
	public int kind;
	// frame and tick of the animation in state[4]
	public short[] anim = new short[2];

	public void setState(short newState)
	{
		this.state[3] = newState;
	}

	public final void setPosition(short x, short y)
	{
		this.state[8] = x;
		this.state[9] = y;
	}

	public void playAnim(short id)
	{
		this.state[4] = id;
		this.anim[0] = 0;
		this.anim[1] = 0;
	}

	public final boolean hasStatus(int status)
	{
		return this.state[7] == status;
	}

	public final short[] getHitBox()
	{
		// The box is left, top, right, bottom, not a width. For example, x 100, y 50 and half
		// sizes 10 and 20 give {90, 30, 110, 70}.
		return new short[] { (short)(this.state[8] - this.state[10]), (short)(this.state[9] - this.state[11]), (short)(this.state[8] + this.state[10]), (short)(this.state[9] + this.state[11]) };
	}

	public void save(DataOutputStream out)
			throws Exception
	{
		TextDraw.writeShorts(this.state, out);
	}

	public void load(DataInputStream in)
			throws Exception
	{
		this.state = TextDraw.readShorts(in);
	}
}
