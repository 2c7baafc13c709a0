/*
 * Gives scripted actors their trigger tables and a busy flag, and leaves it to subclasses how
 * triggers are tested, how a running script advances each tick and how it paints.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An actor that runs byte scripts when one of its triggers holds. The loop calls checkTriggers
 * each tick, update while busy, and paint after the scene.
 */
public abstract class Script extends Actor
{
	// each: [0] the type, then pairs of variable and value that must hold
	public short[][] triggers;
	// one script for each trigger
	public byte[][] triggerActions;
	public short[] trigger;
	public short triggerIndex;
	// where the pairs of trigger start
	public int pending;
	public boolean busy;

	public abstract boolean checkTriggers();

	public abstract void update();

	public abstract void paint(Graphics g);
}
