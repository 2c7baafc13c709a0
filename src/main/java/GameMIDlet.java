/*
 * Builds the canvas on the first startApp, shows it full screen and starts the loop thread.
 * destroyApp stops the loop by clearing running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: one full-screen GameCanvas and its thread.
 */
public final class GameMIDlet extends MIDlet
{
	private GameCanvas canvas;

	protected final void startApp()
	{
		// startApp can run again after a pause, and this guard keeps a single canvas and thread.
		if(this.canvas != null)
			return;
		this.canvas = new GameCanvas();
		this.canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(this.canvas);
		GameCanvas.running = true;
		new Thread(this.canvas).start();
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
		GameCanvas.running = false;
	}
}
