/*
 * Follows one path through the frame. A new game lands in state 4, and holding key 8 for three
 * ticks moves both player and camera right. Key 4096 opens the pause menu (state 17, menu 15) and
 * 8192 closes it, and fire on the first pause item resumes play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameFrameTest
{
	@Test
	public void walksFromTheMainMenuIntoPlayAndThroughThePauseMenu() throws Exception
	{
		Emulator.newGame();
		assertEquals(4, GameCanvas.state);
		short x = GameCanvas.player.state[8];
		int cameraX = Camera.getX();
		Input.keyPressed(8);
		Emulator.ticks(3);
		Input.keyReleased(8);
		assertTrue(GameCanvas.player.state[8] > x);
		assertTrue(Camera.getX() > cameraX);
		Emulator.press(4096);
		assertEquals(17, GameCanvas.state);
		assertEquals(15, GameMenu.currentMenu);
		Emulator.press(8192);
		assertEquals(4, GameCanvas.state);
		Emulator.press(4096);
		// the pause menu's cursor stays between visits
		GameMenu.mainMenuState[0] = 0;
		Emulator.press(16384);
		assertEquals(4, GameCanvas.state);
	}
}
