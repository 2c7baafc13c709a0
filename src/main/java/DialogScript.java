/*
 * Runs short speech-bubble dialogs over actors. checkTriggers picks the first trigger whose
 * condition holds and that GameData allows, then loadScript decodes that trigger's byte script
 * into per-step tables and switches to state 3. In that state, update moves a frame timer through
 * each step's two pauses, pages through the step's text, applies the step's variable event, and
 * returns to state 0 after the last step. paint draws the bubble effect above the speaker and,
 * once the show animation is over, the text, writing back into charEnd where the text was cut off.
 * The busy flag keeps another script from starting until the current one ends.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogScript extends Script
{
	/**
	 * Current step; indexes stepTable in fives and pauseTimes in pairs.
	 */
	private int stepIndex;
	/**
	 * Ticks counted by update since the last page change or step change.
	 */
	private int frameTimer;
	private byte[] scriptBytes;
	/**
	 * Five shorts per step; setupStep reads slot 0 as the bubble type, slot 1 as the speaker and
	 * slot 4 as the text id.
	 */
	private short[] stepTable;
	/**
	 * Two tick counts per step: the first is how long each page stays up, the second the extra
	 * time the bubble stays hidden before the next step.
	 */
	private int[] pauseTimes;
	// groups of four strings: step, variable, operation, value
	private Vector events = new Vector();
	private String text;
	/**
	 * Triples of character position, sign and argument for the current text, read by drawText.
	 */
	private short[] textTags;
	public int dialogType;
	public int speakerIndex;
	public int textId;
	public int parsedCount = 0;
	public int readOffset = 0;
	public int scriptLength = 0;
	public boolean isShowing = false;
	public boolean isActive = true;
	private short effectIndex;
	private short effectFrame;
	/**
	 * Left, top, width and height of the bubble; paint uses only the width and height to place the
	 * text.
	 */
	private short[] bubbleRect;
	private int maxLines = 2;
	/**
	 * charStart and charEnd bound the page being drawn; drawText lowers charEnd to the first
	 * character that did not fit.
	 */
	private int charStart = 0;
	private int charEnd = 0;
	/**
	 * Number of tag triples, which drawText uses as its loop bound instead of the array length.
	 */
	private int signCount;
	public int textColor = 7755272;
	public int lastColor = 0;
	/**
	 * Two-element counters advanced by Effect.update for the show animation and the looping bubble
	 * animation.
	 */
	public short[] showFrames = new short[2];
	public short[] hideFrames = new short[2];

	/**
	 * Scans from triggerIndex, so after one trigger fires the following one is tried first next
	 * time. Returns true when there are no triggers at all, and false while a script runs or when
	 * nothing fired. Types 1 and 0 need the player inside the hit box and able to act, and type 1
	 * also needs key mask 16384 held. Type 5 needs the player outside the box. Any other type goes
	 * straight to GameData.canTrigger.
	 */
	public final boolean checkTriggers()
	{
		if(this.busy)
			return false;
		if(this.triggers == null)
			return true;
		for(int i = this.triggerIndex; i < this.triggers.length; i++)
		{
			this.trigger = this.triggers[i];
			switch(this.trigger[0])
			{
				case 1:
					if(!Input.isHeld(16384) || !this.isNearPlayer() || !GameData.player.canAct())
						continue;
				break;
				case 0:
					if(!this.isNearPlayer() || !GameData.player.canAct())
						continue;
				break;
				case 5:
					if(this.isNearPlayer())
						continue;
				break;
			}
			this.pending = 1;
			if(!GameData.canTrigger(this))
				continue;
			// Wraps after the last trigger: with three triggers and i = 2 the next scan starts at
			// 0.
			this.triggerIndex = ((short)((i + 1) % this.triggers.length));
			this.busy = true;
			loadScript(this.triggerActions[i]);
			return true;
		}

		// Nothing fired, so the next call scans from the first trigger again.
		this.triggerIndex = 0;
		return false;
	}

	/**
	 * The first byte is the opcode count, and the tables are sized for one step per three opcodes.
	 * For example, 9 opcodes give 3 steps, 15 stepTable slots and 6 pause slots. parseScript must
	 * run before setupStep, which reads step 0.
	 */
	private void loadScript(byte[] script)
	{
		this.scriptBytes = script;
		this.parsedCount = 0;
		this.readOffset = 0;
		this.scriptLength = 0;
		this.events.removeAllElements();
		this.scriptLength = this.scriptBytes[this.readOffset++];
		this.stepTable = new short[this.scriptLength / 3 * 5];
		this.pauseTimes = new int[this.scriptLength / 3 * 2];
		parseScript();
		setupStep();
		this.signCount = (this.textTags.length / 3);
		// State 3 is the one paint requires before drawing anything.
		setState((short)3);
	}

	/**
	 * Each counted opcode advances stepIdx, and (stepIdx - 1) / 3 maps it to its step, so opcodes
	 * 1 to 3 fill step 0 and 4 to 6 fill step 1. Opcode 10 stores the five step fields, opcode 26
	 * stores a pause, and opcode 16 records a variable event without counting toward the three.
	 */
	private void parseScript()
	{
		int splitIdx = 0;
		int pauseIdx = 0;
		int stepIdx = 0;
		while(this.parsedCount < this.scriptLength)
		{
			this.parsedCount += 1;
			stepIdx += 1;
			switch(this.scriptBytes[(this.readOffset++)])
			{
				case 10:
					this.stepTable[((stepIdx - 1) / 3 * 5 + 0)] = ((short)readParam(10, 0));
					this.stepTable[((stepIdx - 1) / 3 * 5 + 1)] = ((short)readParam(10, 1));
					this.stepTable[((stepIdx - 1) / 3 * 5 + 2)] = ((short)readParam(10, 2));
					this.stepTable[((stepIdx - 1) / 3 * 5 + 3)] = ((short)readParam(10, 3));
					this.stepTable[((stepIdx - 1) / 3 * 5 + 4)] = ((short)readParam(10, 4));
					break;
				case 16:
					// Undoing the increment ties the event to the step of the opcode before it.
					stepIdx--;
					int var = readParam(16, 0);
					int op = readParam(16, 1);
					int val = readParam(16, 2);
					// continue moves on to the next opcode, so events with a negative variable are
					// never stored.
					if(var < 0)
						continue;
					this.events.addElement(String.valueOf((stepIdx - 1) / 3));
					this.events.addElement(String.valueOf(var));
					this.events.addElement(String.valueOf(op));
					this.events.addElement(String.valueOf(val));
					break;
				case 26:
					// The stored value is pauseTime / 80 in update ticks, so 800 becomes 10.
					// pauseIdx runs across the whole script, so each step needs exactly two pause
					// opcodes to keep its slots aligned.
					int pauseTime = readParam(26, 0);
					System.out.println(">>执行延时：pauseTime=" + pauseTime);
					// pauses alternate between the delay before and after each step
					if(pauseIdx++ % 2 == 0)
						this.pauseTimes[((stepIdx - 1) / 3 * 2 + 0)] = (pauseTime / 80);
					else
						this.pauseTimes[((stepIdx - 1) / 3 * 2 + 1)] = (pauseTime / 80);
					break;
				default:
					System.out.println("warning>>在头顶上的对话脚本中使用了不支持的脚本");
			}
		}
	}

	/**
	 * Reads the operand width from GameData.paramSizes for this opcode and position, then moves
	 * readOffset past it, so operands must be read in order.
	 */
	private int readParam(int op, int index)
	{
		byte size = GameData.paramSizes[op][index];
		int ret = TextDraw.readValue(this.scriptBytes, this.readOffset, size);
		this.readOffset += size;
		return ret;
	}

	/**
	 * After the first pause, the bubble either shows the next page, if drawText stopped short of
	 * the end, or hides until both pauses have passed. Then the step's event is applied and the
	 * next step is set up. With pauses 10 and 5, a page shows for ticks 1 to 10 and is hidden for
	 * ticks 11 to 15, and the step advances at tick 16.
	 */
	public final void update()
	{
		boolean repaint = false;
		this.frameTimer += 1;
		if(this.frameTimer > this.pauseTimes[(this.stepIndex * 2 + 0)])
			if(this.charEnd < this.text.length())
			{
				this.charStart = this.charEnd;
				this.charEnd = this.text.length();
				this.frameTimer = 0;
			}
			else if(this.frameTimer > this.pauseTimes[(this.stepIndex * 2 + 0)] + this.pauseTimes[(this.stepIndex * 2 + 1)])
			{
				for(int i = 0; i < this.events.size();)
				{
					// Events are stored four strings at a time, so a mismatch skips to the next
					// group.
					if(Integer.parseInt((String)this.events.elementAt(i)) != this.stepIndex)
					{
						i += 4;
					}
					else
					{
						int var = Integer.parseInt((String)this.events.elementAt(i + 1));
						int op = Integer.parseInt((String)this.events.elementAt(i + 2));
						int val = Integer.parseInt((String)this.events.elementAt(i + 3));
						if(var < 0)
							break;
						// Op 1 assigns, op 0 adds, and op 2 assigns the value passed through
						// TextDraw.decode; the break applies at most one event per step.
						if(op == 1)
							GameData.vars[var] = ((short)val);
						else if(op == 0)
							GameData.vars[var] += ((short)val);
						else if(op == 2)
							GameData.vars[var] = ((short)TextDraw.decode(val));
						break;
					}
				}

				this.frameTimer = 0;
				this.stepIndex += 1;
				repaint = true;
			}
			else
			{
				this.isActive = false;
			}
		// Past the last step the dialog ends: busy is cleared so checkTriggers can start a new
		// script, and state 0 stops paint.
		if(this.stepIndex >= this.stepTable.length / 5)
		{
			this.stepIndex = 0;
			this.busy = false;
			setState((short)0);
			this.frameTimer = 0;
			this.isActive = false;
			repaint = true;
		}
		if(repaint)
			setupStep();
	}

	private void setupStep()
	{
		this.isActive = true;
		this.isShowing = true;
		this.dialogType = this.stepTable[(this.stepIndex * 5 + 0)];
		this.speakerIndex = this.stepTable[(this.stepIndex * 5 + 1)];
		this.textId = this.stepTable[(this.stepIndex * 5 + 4)];
		this.text = GameData.getText(this.textId);
		this.textTags = GameData.getTextTags(this.textId);
		this.signCount = (this.textTags.length / 3);
		this.charStart = 0;
		this.charEnd = this.text.length();
		if(this.dialogType == 0)
		{
			this.effectIndex = Effects.BUBBLE;
			this.effectFrame = 1;
			this.bubbleRect = new short[] { 0, 0, 114, 46 };
			this.maxLines = 2;
			return;
		}
		if(this.dialogType == 1)
		{
			this.effectIndex = Effects.BUBBLE;
			this.effectFrame = 3;
			this.bubbleRect = new short[] { 0, 0, 114, 23 };
			this.maxLines = 1;
			return;
		}
	}

	/**
	 * Speaker 0 draws nothing, 1 is the player, and any other value indexes GameData.actors. The
	 * bubble is skipped while the speaker has STATUS_N or is in state 2.
	 */
	public final void paint(Graphics g)
	{
		if(3 != this.state[3])
			return;
		if(this.speakerIndex == 0)
			return;
		Actor speaker;
		if(this.speakerIndex == 1)
			speaker = GameData.player;
		else
			speaker = GameData.actors[this.speakerIndex];
		if(speaker == null)
			return;
		short x = speaker.state[8];
		short y = speaker.state[9];
		g.setColor(0);
		if(this.isActive && this.text != null && !speaker.hasStatus(Actor.STATUS_N))
			if(speaker.state[3] != 2)
			{
				drawFrames(g, x - Camera.getX(), y - Camera.getY());
				// The text box is centred on the speaker's screen x, and its bottom sits 55 pixels
				// above the speaker's y. With x = 200, camera x 0 and width 114, its left edge is
				// 143. The returned cut point becomes charEnd, which update checks for further
				// pages.
				if(!this.isShowing)
					this.charEnd = drawText(g, this.text, this.textTags, this.charStart, this.charEnd, this.maxLines, new short[] { (short)(x - Camera.getX() - (this.bubbleRect[2] >> 1)), (short)(y - Camera.getY() - 50 - this.bubbleRect[3] - 5), this.bubbleRect[2], this.bubbleRect[3] }, -1);
			}
	}

	/**
	 * Draws from index from up to to, wrapping at the rect's right edge or at a sign 0 tag.
	 * Returns the first index not drawn, or text.length() once the last character is drawn. Sign 2
	 * switches to the colour and font for its argument, sign 3 switches back to those for 0, and
	 * sign 1 is overwritten with -1. An outline of -1 turns off the four one-pixel offset copies
	 * drawn under each character.
	 */
	public final int drawText(Graphics g, String text, short[] tags, int from, int to, int maxLines, short[] rect, int outline)
	{
		int x = rect[0];
		int y = rect[1] + 3;
		int lineCount = 0;
		g.setColor(this.textColor);
		for(int i = from; i < to; i++)
		{
			boolean newLine = false;
			int k = 0;
			// tags come in triples: character position, sign, argument
			for(int j = 0; j < this.signCount; j++, k += 3)
			{
				if(i != tags[(k + 0)])
					continue;
				switch(tags[(k + 1)])
				{
					case 0:
						newLine = true;
						break;
					case 1:
						tags[(k + 1)] = -1;
						break;
					case 2:
						short attr = tags[(k + 2)];
						g.setColor(GameData.getColor(attr));
						g.setFont(GameData.getFont(attr));
						GameData.applyFont(g, g.getFont(), attr);
						break;
					case 3:
						g.setColor(GameData.getColor(0));
						g.setFont(GameData.getFont(0));
						GameData.applyFont(g, g.getFont(), 0);
						break;
					default:
						System.out.println("matchDialogSign():no match the dialog text sign = " + tags[(k + 1)]);
				}
				break;
			}
			char ch = text.charAt(i);
			if(newLine || x + g.getFont().charWidth(ch) > rect[0] + rect[2])
			{
				lineCount++;
				x = rect[0];
				y += TextMetrics.lineHeight;
				if(lineCount >= maxLines)
				{
					to = i;
					continue;
				}
			}
			this.lastColor = g.getColor();
			if(outline >= 0)
			{
				g.setColor(outline);
				g.drawChar(ch, x + 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawChar(ch, x - 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
				g.drawChar(ch, x, y - 1, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(this.lastColor);
			g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
			x += g.getFont().charWidth(ch);
			if(i == text.length() - 1)
				to = text.length();
		}
		return to;
	}

	/**
	 * Draws the frame at the sub-frame held in rect[0] and lets the effect advance rect. Returns
	 * true once both counters are back at 0.
	 */
	public final boolean drawEffect(Graphics g, int effectIndex, short frame, short[] rect, int x, int y)
	{
		Effect effect = Effects.effects[effectIndex];
		effect.draw(g, frame, rect[0], x, y, false);
		effect.update(frame, rect);
		if(rect[0] == 0 && rect[1] == 0)
			return true;
		return false;
	}

	/**
	 * While isShowing, plays effectFrame until drawEffect reports it over, then clears isShowing
	 * so paint starts drawing text. After that, effectFrame + 1 is drawn with its own counters.
	 */
	public final void drawFrames(Graphics g, int x, int y)
	{
		if(this.isShowing)
		{
			if(drawEffect(g, this.effectIndex, this.effectFrame, this.showFrames, x, y))
			{
				this.isShowing = false;
				return;
			}
		}
		else
			drawEffect(g, this.effectIndex, (short)(this.effectFrame + 1), this.hideFrames, x, y);
	}

	private boolean isNearPlayer()
	{
		return isNear(GameData.player);
	}

	private boolean isNear(Player player)
	{
		short[] box = getHitBox();
		return TextDraw.inRect(player.state[8], player.state[9], box[0], box[1], box[2], box[3]);
	}

	/**
	 * Ends any running dialog, as update does after the last step, before writing the state array.
	 */
	public final void save(DataOutputStream out)
			throws Exception
	{
		this.stepIndex = 0;
		this.busy = false;
		setState((short)0);
		this.frameTimer = 0;
		this.isActive = false;
		TextDraw.writeShorts(this.state, out);
	}

	public final void load(DataInputStream in)
			throws Exception
	{
		this.state = TextDraw.readShorts(in);
	}
}
