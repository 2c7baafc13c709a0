/*
 * Holds the level table that resetGame turns into actors, the script trigger and action tables,
 * and the texts with their tags, colours and fonts. It also holds the live game: the actors, the
 * player and the 100 game variables. Script triggers test those variables, and canTrigger passes
 * when every variable-value pair from the script's pending index on matches.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The level, its scripts and texts, and the game variables that dialog events write.
 */
public final class GameData
{
	/**
	 * Camera keeps the 240x320 view inside these sizes.
	 */
	public static final int LEVEL_WIDTH = 480;
	public static final int LEVEL_HEIGHT = 640;
	public static final short CLASS_ACTOR = 0;
	public static final short CLASS_PLAYER = 1;
	public static final short CLASS_DIALOG = 2;
	public static final short CLASS_HOSTILE = 3;
	public static final short CLASS_FOLLOWER = 4;
	public static final short CLASS_PROJECTILE = 5;
	/**
	 * The level by actor id: class, kind, effect, x, y, half width and height of the hit box,
	 * status, then the parameters from state[26] on. Id 0 is nobody and 1 the player.
	 */
	public static final short[][] LEVEL = {
		null,
		{ CLASS_PLAYER, 1, Effects.PLAYER, 240, 330, 10, 20, 0 },
		// 2: the old man, and 3: his script (script 0) beside him
		{ CLASS_ACTOR, 0, Effects.PERSON, 150, 250, 10, 20, 0 },
		{ CLASS_DIALOG, 0, 0, 150, 250, 40, 40, 0, 0 },
		// 4: the monster: hp, speed bonus, attack at 34, reach down and sideways at 37 and 38,
		// chance of the dropped shot at 39, linked actor 5 at 46 and shot 6 at 47
		{ CLASS_HOSTILE, 5, Effects.MONSTER, 380, 200, 16, 20, 0, 30, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 80, 80, 25, 0, 0, 0, 0, 0, 0, 5, 6 },
		// 5: frozen by status 15
		{ CLASS_HOSTILE, 0, Effects.LINKED, 380, 200, 16, 20, 15 },
		// 6: the monster's shot: its speed
		{ CLASS_PROJECTILE, 5, Effects.SHOT, 0, 0, 6, 14, 0, 12 },
		// 7: the boss: hp, attack at 34, anchors 8 to 11 at 43 to 46, wait at 47, spread anchor
		// 12 at 50
		{ CLASS_FOLLOWER, 6, Effects.BOSS, 240, 560, 20, 24, 0, 40, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 8, 9, 10, 11, 20, 0, 0, 12 },
		{ CLASS_ACTOR, 0, Effects.MARKER, 160, 470, 4, 4, 0 },
		{ CLASS_ACTOR, 0, Effects.MARKER, 320, 470, 4, 4, 0 },
		{ CLASS_ACTOR, 0, Effects.MARKER, 160, 610, 4, 4, 0 },
		{ CLASS_ACTOR, 0, Effects.MARKER, 320, 610, 4, 4, 0 },
		{ CLASS_ACTOR, 0, Effects.MARKER, 240, 550, 4, 4, 0 }
	};
	// per script: its triggers; the old man talks with fire held while variable 10 is 0, then
	// once more by himself while it is 1
	public static final short[][][] TRIGGERS = { { { 1, 10, 0 }, { 0, 10, 1 } } };
	/**
	 * The byte scripts of each trigger: a command count, then commands. 10 shows a text (type,
	 * speaker, two unused, text id), 26 is a pause in ms, 16 an event (variable, operation,
	 * value).
	 */
	public static final byte[][][] ACTIONS = { {
		{ 7, 10, 0, 2, 0, 0, 0, 0, 26, 9, 96, 26, 1, -112, 10, 1, 1, 0, 0, 0, 1, 26, 6, 64, 26, 1, -112, 16, 0, 10, 1, 0, 1 },
		{ 4, 10, 0, 2, 0, 0, 0, 2, 26, 6, 64, 26, 1, -112, 16, 0, 10, 0, 0, 1 } } };
	// byte widths of each script command's parameters
	public static final byte[][] paramSizes = { null, null, null, null, null, null, null, null, null, null, { 1, 1, 1, 1, 2 }, null, null, null, null, null, { 2, 1, 2 }, null, null, null, null, null, null, null, null, null, { 2 } };
	/**
	 * Texts are looked up by id through getText, and each one has a matching row in TEXT_TAGS.
	 */
	private static final String[] TEXTS = { "勇士，白骨岭上有只恶妖专吃过路人，你千万要小心！", "多谢老丈提醒！", "一路保重，早去早回。" };
	// per text, triples: position, sign, argument
	private static final short[][] TEXT_TAGS = { { 9, 2, 1, 11, 3, 0 }, {}, {} };
	// text colour and font style by attribute
	private static final int[] COLORS = { 7755272, 16711680, 16777215, 16776960 };
	/**
	 * This array is indexed by the same attribute as COLORS, so the two must have the same length.
	 */
	private static final int[] FONT_STYLES = { Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD };
	/**
	 * resetGame sets this to actor 1, and players holds it as the only entry.
	 */
	public static Player player;
	public static Player[] players;
	/**
	 * Indexed by actor id. A slot becomes null when its actor ends or when a load marks it gone.
	 */
	public static Actor[] actors;
	/**
	 * The variables that triggers test. A new game and a load each replace the whole array.
	 */
	public static short[] vars = new short[100];

	// null for -1, out of range or gone
	public static final Actor getActor(int id)
	{
		// With the 13 LEVEL rows, ids 0 to 12 are valid, so id 13 gives null.
		if(id < 0 || id >= actors.length)
			return null;
		return actors[id];
	}

	// The pairs of the script's trigger from index pending on all hold.
	public static final boolean canTrigger(Script script)
	{
		// With trigger {1, 10, 0} and pending 1, the one pair tests vars[10] == 0. A start past
		// the last pair tests nothing and returns true.
		for(int i = script.pending; i + 1 < script.trigger.length; i += 2)
			if(vars[script.trigger[i]] != script.trigger[i + 1])
				return false;
		return true;
	}

	public static final String getText(int id)
	{
		// Only ids 0 to 2 exist, and any other id throws.
		return TEXTS[id];
	}

	public static final short[] getTextTags(int id)
	{
		return TEXT_TAGS[id];
	}

	public static final int getColor(int attr)
	{
		// attr must be 0 to 3.
		return COLORS[attr];
	}

	public static final Font getFont(int attr)
	{
		// A medium system font in the attribute's style.
		return Font.getFont(Font.FACE_SYSTEM, FONT_STYLES[attr], Font.SIZE_MEDIUM);
	}

	public static final void applyFont(Graphics g, Font font, int attr)
	{
		// Font and colour are set together, so the next text drawn uses both.
		g.setFont(font);
		g.setColor(getColor(attr));
	}
}
