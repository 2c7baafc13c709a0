/*
 * Keeps the shots outside the level's actors in one shared Vector. spawn prepares a new or reused
 * Projectile and lists it, update ticks every listed shot and removes those whose tick returns
 * false, and draw paints the visible ones offset by the camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shots in flight that are not level actors; the loop ticks and draws them until they stop.
 */
public final class Projectiles
{
	public static Vector live = new Vector();

	public static final Projectile spawn(Projectile reuse, int kind, int layer, int anim, int speed, int x, int y, int dx, int dy, int angle, int hitAnim, int damage, Creature owner, boolean fromPlayer)
	{
		Projectile shot = reuse != null ? reuse : new Projectile();
		shot.kind = kind;
		shot.state[2] = Effects.SHOT;
		shot.state[6] = (short)layer;
		shot.state[10] = 5;
		shot.state[11] = 5;
		// init resets speed from state[26] and puts the shot in state 0, so speed, angle and the
		// in-flight state must be set after it.
		shot.init();
		shot.playAnim((short)anim);
		shot.speed = speed;
		shot.angle = angle;
		shot.x = (short)x;
		shot.y = (short)y;
		shot.setPosition((short)(x + dx), (short)(y + dy));
		shot.vars[12] = damage;
		shot.fromPlayer = fromPlayer;
		shot.age = 0;
		shot.setState((short)1);
		// A reused shot may still be listed, and this check keeps it from being ticked twice in
		// one frame.
		if(!live.contains(shot))
			live.addElement(shot);
		return shot;
	}

	public static final void update()
	{
		// Walking backwards keeps a removal from skipping the next shot.
		for(int i = live.size() - 1; i >= 0; i--)
			if(!((Projectile)live.elementAt(i)).tick())
				live.removeElementAt(i);
	}

	public static final void draw(Graphics g)
	{
		for(int i = 0; i < live.size(); i++)
		{
			Projectile shot = (Projectile)live.elementAt(i);
			if(!shot.hidden)
				shot.renderAt(g, shot.state[8] - Camera.getX(), shot.state[9] - Camera.getY());
		}
	}
}
