/**
 * The player's four skills in one column; the last is passive.
 */
public final class Skills
{
	// per skill, the points each level needs; level 0 is learning it
	private static final short[][] POINTS = { { 0, 20, 40 }, { 0, 30, 60 }, { 0, 40, 80 }, { 0, 25, 50 } };
	private static final boolean[] PASSIVE = { false, false, false, true };
	/**
	 * Skills 0 and 1 start learned at level 0; skills 2 and 3 start unlearned.
	 */
	private static final byte[] START_LEVELS = { 0, 0, -1, -1 };
	private static final int COLUMN_SIZE = 4;
	// the level of each skill, -1 where it is not learned
	public static byte[] levels = new byte[4];

	public static final void reset()
	{
		// Until reset runs, levels is all zeros, which reads as every skill learned at level 0.
		System.arraycopy(START_LEVELS, 0, levels, 0, levels.length);
	}

	public static final boolean isLearned(int skill)
	{
		return levels[skill] >= 0;
	}

	public static final int getLevel(int skill)
	{
		// An unlearned skill's -1 is reported as 0.
		return Math.max(0, levels[skill]);
	}

	public static final boolean isMaxLevel(int skill)
	{
		// Each row has three entries, so the top level is 2.
		return levels[skill] == POINTS[skill].length - 1;
	}

	// Learns the skill, else raises it one level; its progress starts again.
	public static final void levelUp(byte skill)
	{
		levels[skill] += 1;
		GameData.player.stats[65 + skill] = 0;
	}

	// The first of its column, or the one before it is at its top level.
	public static final boolean canLearn(int skill)
	{
		// With one column of four skills, only skill 0 passes the first test; skill 2 needs skill
		// 1 at level 2.
		return skill % COLUMN_SIZE == 0 || isMaxLevel(skill - 1);
	}

	public static final boolean isPassive(int skill)
	{
		return PASSIVE[skill];
	}

	public static final int getSkillId(int column, int index)
	{
		return column * COLUMN_SIZE + index;
	}

	// Points for the next level, 0 at the top.
	public static final int getRequiredPoints(int skill, int field)
	{
		if(isMaxLevel(skill))
			return 0;
		// Skill 1 at level 0 needs POINTS[1][1] = 30.
		return getValue(skill, getLevel(skill) + 1, field);
	}

	// Field 16, the points that level needs, is the one the skills keep.
	public static final int getValue(int skill, int level, int field)
	{
		// field is not used; the skill and level alone pick the value.
		return POINTS[skill][level];
	}
}
