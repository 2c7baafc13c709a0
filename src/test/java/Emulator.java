/*
 * Tests share one emulator for the whole JVM, and every helper works on the game's static state.
 * Anything one test leaves behind is seen by the next unless newGame resets it. newGame goes to
 * the main menu with the cursor on the first item and presses fire, which leaves the game in play
 * in state 4.
 */
import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless mode, stops its thread, and drives the loop a
 * tick at a time through GameCanvas.
 */
public final class Emulator
{
	private static boolean started;

	public static void start() throws Exception
	{
		// Later calls return at once, so every setUp may call it.
		if(started)
			return;
		started = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet" });
		// Waits up to 100 × 50 ms = 5 s for the loop to start.
		for(int i = 0; i < 100 && !GameCanvas.running; i++)
			Thread.sleep(50);
		GameCanvas.running = false;
		// The pause gives the game's thread time to see the flag before tests tick the loop
		// themselves.
		Thread.sleep(300);
	}

	// Presses and releases keys within one tick.
	public static void press(int bits)
	{
		Input.keyPressed(bits);
		GameCanvas.tick();
		Input.keyReleased(bits);
	}

	public static void ticks(int count)
	{
		for(int i = 0; i < count; i++)
			GameCanvas.tick();
	}

	// A private static field, where the game shows it only on the screen.
	public static Object field(Class owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) reads a static field only.
		return field.get(null);
	}

	// The main menu's cursor on item.
	public static void mainMenuItem(int item) throws Exception
	{
		((byte[])field(GameCanvas.class, "mainMenuState"))[0] = (byte)item;
	}

	// A new game from the main menu, in play.
	public static void newGame() throws Exception
	{
		start();
		mainMenuItem(0);
		// the emulator has no sound device
		GameCanvas.musicOn = false;
		// Clears a dialog and any keys an earlier test may have left.
		GameMenu.dialogVisible = false;
		Input.clear();
		GameCanvas.setState((byte)2);
		press(16384);
	}
}
