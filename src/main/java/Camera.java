/**
 * The view's top-left corner, following the player and kept in the level.
 */
public final class Camera
{
	public static final int getX()
	{
		// The player stays 120 right of the left edge unless the view would pass the level's edge.
		// For example, x 460 gives min(240, 340) = 240.
		return Math.max(0, Math.min(GameData.LEVEL_WIDTH - 240, GameData.player.state[8] - 120));
	}

	public static final int getY()
	{
		return Math.max(0, Math.min(GameData.LEVEL_HEIGHT - 320, GameData.player.state[9] - 160));
	}
}
