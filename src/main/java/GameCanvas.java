/*
 * Drives the game on its own thread: run calls tick, repaints, and sleeps the rest of each 80 ms.
 * tick reads input first, then updates either the open dialog or the current state, and redraws
 * into the off-screen buffer that paint only copies. Play runs scripts, then creatures, then
 * shots, and menus in state 17 draw over the scene and return to gameState. resetGame builds the
 * actors from GameData.LEVEL, and saveGame writes the state, variables, skills and live actors in
 * the same order that loadGame reads them back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game loop: one tick each 80 ms updates the state and draws it into a 240x320 image that
 * paint copies to the screen. States: 2 main menu, 4 play, 17 menu, 40 info screen.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	private static final int TICK = 80;
	/**
	 * The record store shared by save, load and the save list. Slots are record ids 1 and 2.
	 */
	private static final String SAVE_STORE = "XY1_RMS_GAME";
	private static final String[] MAIN_MENU_ITEMS = { "新游戏", "读取进度" };
	private static Image buffer;
	public static Graphics graphics;
	public static Player player;
	public static byte state = 2;
	// the state to come back to after a menu
	public static byte gameState = 4;
	// ticks of state 17 that skip the menu's update
	public static int stateDelay;
	public static boolean running;
	public static boolean musicOn = true;
	public static javax.microedition.media.Player musicPlayer;
	public static int musicTrack;
	public static boolean[] saveExists = new boolean[2];
	public static byte loadedState;
	/**
	 * The slot that refreshSaveInfo checks. It is 1-based to match record ids.
	 */
	private static int saveRecord = 1;
	/**
	 * Cursor state of the main menu, set up by GameMenu.initMenu and read at GameMenu.cursorIndex.
	 */
	private static byte[] mainMenuState = new byte[3];

	public GameCanvas()
	{
		// Every frame is drawn into this image, and the screen receives it only in paint.
		buffer = Image.createImage(240, 320);
		graphics = buffer.getGraphics();
		GameMenu.initMenu(mainMenuState, MAIN_MENU_ITEMS.length, 1);
	}

	// The main menu starts with no menu open; setting state 17 again opens its menu afresh, so
	// the menu shows what changed.
	public static final void setState(byte newState)
	{
		if(newState == 2)
			GameMenu.closeMenu();
		else if(newState == 17 && state == 17)
			GameMenu.openMenu(GameMenu.currentMenu);
		state = newState;
	}

	public final void run()
	{
		while(running)
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// A tick that takes 30 ms sleeps 50. One that takes over 80 ms starts the next at
			// once, and the lost time is not made up.
			long wait = TICK - (System.currentTimeMillis() - start);
			if(wait > 0)
				try
				{
					Thread.sleep(wait);
				}
				catch(InterruptedException e)
				{
				}
		}
	}

	// One tick: while a dialog shows only the dialog is updated, else the state.
	public static final void tick()
	{
		// Input advances first so that isPressed gives the same answer for the whole of this
		// tick's update.
		Input.nextTick();
		if(GameMenu.dialogVisible)
			GameMenu.updateDialog();
		else
			update();
		// The clip is reset every tick, so a clip left by the last frame's drawing cannot cut the
		// new frame.
		graphics.setClip(0, 0, 240, 320);
		draw(graphics);
		// The dialog is drawn after the state so it sits over everything else.
		if(GameMenu.dialogVisible)
			GameMenu.drawDialog(graphics);
	}

	private static void update()
	{
		switch(state)
		{
			case 2:
				// Menu 13 is opened by the main menu's second item, and while it is open it takes
				// the input.
				if(GameMenu.currentMenu == 13)
					GameMenu.update();
				else
					updateMainMenu();
			break;
			case 4:
				updatePlay();
			break;
			case 17:
				// While stateDelay counts down, the menu is still drawn but ignores input.
				if(stateDelay > 0)
					stateDelay -= 1;
				else
					GameMenu.update();
				// Only menu 15, which the left soft key opens from play, returns to gameState this
				// way.
				if(GameMenu.exitRequested && GameMenu.currentMenu == 15)
				{
					GameMenu.closeMenu();
					setState(gameState);
				}
			break;
			case 40:
				InfoScreen.update();
			break;
		}
	}

	private static void draw(Graphics g)
	{
		switch(state)
		{
			case 2:
				drawMainMenu(g);
				if(GameMenu.currentMenu == 13)
					GameMenu.draw(g);
			break;
			case 4:
				drawScene(g);
				GameMenu.drawHud(g, 0);
			break;
			case 17:
				drawScene(g);
				GameMenu.draw(g);
			break;
			case 40:
				InfoScreen.draw(g);
			break;
		}
	}

	private static void updateMainMenu()
	{
		// The item is acted on only when handleMenuInput returns -1.
		if(GameMenu.handleMenuInput(mainMenuState) != -1)
			return;
		// Item 0 starts a new game with the stored track. Any other item opens menu 13.
		if(mainMenuState[GameMenu.cursorIndex] == 0)
		{
			resetGame();
			if(musicOn)
				playMusic(0, musicTrack);
			setState((byte)4);
		}
		else
			GameMenu.openMenu(13);
		// Clearing input keeps the selecting press from reaching the next state.
		Input.clear();
	}

	private static void drawMainMenu(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int fontHeight = g.getFont().getHeight();
		for(int item = 0; item < MAIN_MENU_ITEMS.length; item++)
			GraphicsUtil.drawOutlinedString(g, MAIN_MENU_ITEMS[item], 120, 120 + 2 * fontHeight * item, Graphics.TOP | Graphics.HCENTER, mainMenuState[GameMenu.cursorIndex] == item ? 16711680 : 16777215, 4211247);
	}

	private static void updatePlay()
	{
		// The left soft key, the 0 key and the right soft key open menus 15, 14 and 111 in place
		// of the world tick. Only the first match in this order is taken.
		if(Input.isPressed(4096))
			openGameMenu(15);
		else if(Input.isPressed(32768))
			openGameMenu(14);
		else if(Input.isPressed(8192))
			openGameMenu(111);
		else
		{
			Actor[] actors = GameData.actors;
			// All scripts run before any creature ticks, and all creatures tick before the shots
			// update.
			for(int i = 0; i < actors.length; i++)
				if(actors[i] instanceof Script)
				{
					Script script = (Script)actors[i];
					script.checkTriggers();
					if(script.busy)
						script.update();
				}
			for(int i = 0; i < actors.length; i++)
				if(actors[i] instanceof Creature)
					((Creature)actors[i]).tick();
			Projectiles.update();
		}
	}

	private static void openGameMenu(int menu)
	{
		// Menus opened from play always return to state 4.
		gameState = 4;
		GameMenu.exitRequested = false;
		GameMenu.openMenu(menu);
		setState((byte)17);
	}

	// Every live actor and the player less the camera, the shots, then the bubbles.
	public static final void drawScene(Graphics g)
	{
		g.setColor(3168272);
		g.fillRect(0, 0, 240, 320);
		int x = Camera.getX();
		int y = Camera.getY();
		Actor[] actors = GameData.actors;
		for(int i = 0; i < actors.length; i++)
		{
			Actor actor = actors[i];
			if(actor instanceof Creature)
			{
				if(!((Creature)actor).hidden)
					((Creature)actor).renderAt(g, actor.state[8] - x, actor.state[9] - y);
			}
			else if(actor != null && !(actor instanceof Script))
				Effects.effects[actor.state[2]].draw(g, actor.state[4], actor.anim[0], actor.state[8] - x, actor.state[9] - y, false);
		}
		Projectiles.draw(g);
		for(int i = 0; i < actors.length; i++)
			if(actors[i] instanceof Script)
				((Script)actors[i]).paint(g);
	}

	// A new game: the level's actors, the variables, the player and the skills afresh.
	public static final void resetGame()
	{
		short[][] level = GameData.LEVEL;
		// The array is as long as LEVEL, so each actor's index equals its id and its state[0].
		Actor[] actors = new Actor[level.length];
		for(int i = 0; i < level.length; i++)
		{
			short[] row = level[i];
			// A null row, such as id 0, leaves an empty slot.
			if(row == null)
				continue;
			Actor actor;
			switch(row[0])
			{
				case GameData.CLASS_PLAYER:
					actor = new Player();
				break;
				case GameData.CLASS_DIALOG:
					actor = new DialogScript();
				break;
				case GameData.CLASS_HOSTILE:
					actor = new HostileActor();
				break;
				case GameData.CLASS_FOLLOWER:
					actor = new FollowerActor();
				break;
				case GameData.CLASS_PROJECTILE:
					actor = new Projectile();
				break;
				default:
					actor = new Actor();
			}
			actor.kind = row[1];
			actor.state[0] = (short)i;
			actor.state[2] = row[2];
			actor.setPosition(row[3], row[4]);
			actor.state[10] = row[5];
			actor.state[11] = row[6];
			actor.state[7] = row[7];
			// Row items from index 8 on land at state[26] on, so the shot's speed 12 goes to
			// state[26]. Since state has 51 slots, a row may hold at most 33 items, as the boss's
			// row does.
			System.arraycopy(row, 8, actor.state, 26, row.length - 8);
			actors[i] = actor;
		}
		GameData.actors = actors;
		GameData.vars = new short[100];
		// The actor at id 1 must be a Player, or the cast throws.
		player = GameData.player = (Player)actors[1];
		GameData.players = new Player[] { player };
		GameMenu.setPlayer(player);
		// Shots and skills from an earlier game are cleared, so a load also starts from them
		// cleared.
		Projectiles.live.removeAllElements();
		Skills.reset();
		for(int i = 0; i < actors.length; i++)
			if(actors[i] instanceof Creature)
				((Creature)actors[i]).init();
			else if(actors[i] instanceof Script)
			{
				Script script = (Script)actors[i];
				// A script takes the triggers and actions indexed by its first parameter,
				// state[26]. The dialog at id 3 uses set 0.
				script.triggers = GameData.TRIGGERS[script.state[26]];
				script.triggerActions = GameData.ACTIONS[script.state[26]];
			}
	}

	// Plays the track's resource looping, or loop times where loop is not 0.
	public static final void playMusic(int loop, int track)
	{
		// The old track is stopped and closed before the new one is created, even if creating it
		// then fails.
		GraphicsUtil.stopSound(musicPlayer);
		musicTrack = track;
		try
		{
			musicPlayer = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music" + track + ".mid"), "audio/midi");
			// A loop value of 0 means forever, which is -1 in the media API.
			musicPlayer.setLoopCount(loop == 0 ? -1 : loop);
			musicPlayer.start();
		}
		catch(Exception e)
		{
			System.out.println("playMusic(): " + e);
		}
	}

	// A save: the state, the game variables, the skills, then each actor that is still live.
	public static final boolean saveGame(String store, int record)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The write order is the save format, so loadGame must read the same fields in the
			// same order.
			out.writeByte(gameState);
			TextDraw.writeShorts(GameData.vars, out);
			out.write(Skills.levels);
			for(int i = 0; i < GameData.actors.length; i++)
			{
				// One flag per slot keeps the slots aligned with ids, so actors that were removed
				// stay removed after a load.
				out.writeBoolean(GameData.actors[i] != null);
				if(GameData.actors[i] != null)
					GameData.actors[i].save(out);
			}
			byte[] data = bytes.toByteArray();
			RecordStore records = RecordStore.openRecordStore(store, true);
			try
			{
				// setRecord needs an existing id, so empty records are added until one exists.
				// Saving to record 2 in a new store adds ids 1 and 2.
				while(records.getNextRecordID() <= record)
					records.addRecord(new byte[0], 0, 0);
				records.setRecord(record, data, 0, data.length);
			}
			finally
			{
				records.closeRecordStore();
			}
			return true;
		}
		catch(Exception e)
		{
			System.out.println("saveGame(): " + e);
			// Any failure, while writing or in the store, returns false and leaves the store as it
			// was before the failing call.
			return false;
		}
	}

	// False where the record can't be read.
	public static final boolean loadGame(String store, int record)
	{
		try
		{
			// The record is read before resetGame, so a missing save leaves the running game
			// untouched.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(store, record)));
			// resetGame rebuilds the actors with their classes and scripts, and then the saved
			// arrays replace their fields.
			resetGame();
			// The saved state is stored in loadedState, and loadGame itself does not change the
			// canvas state.
			loadedState = in.readByte();
			GameData.vars = TextDraw.readShorts(in);
			in.readFully(Skills.levels);
			for(int i = 0; i < GameData.actors.length; i++)
				if(in.readBoolean())
					GameData.actors[i].load(in);
				else
					GameData.actors[i] = null;
			if(musicOn)
				playMusic(0, musicTrack);
			return true;
		}
		catch(Exception e)
		{
			System.out.println("loadGame(): " + e);
			return false;
		}
	}

	private static byte[] readRecord(String store, int record)
			throws Exception
	{
		RecordStore records = RecordStore.openRecordStore(store, true);
		try
		{
			// getRecord throws for an id that does not exist, and the callers catch that.
			return records.getRecord(record);
		}
		finally
		{
			records.closeRecordStore();
		}
	}

	private static boolean hasSave(int record)
	{
		try
		{
			byte[] data = readRecord(SAVE_STORE, record);
			// The empty placeholders that saveGame adds count as no save.
			return data != null && data.length > 0;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static final void loadSaveList()
	{
		for(int i = 0; i < saveExists.length; i++)
			saveExists[i] = hasSave(i + 1);
	}

	public static final void setSaveSlot(int record)
	{
		saveRecord = record;
	}

	public static final void refreshSaveInfo()
	{
		// saveRecord is 1-based, so slot 1 maps to saveExists[0].
		saveExists[saveRecord - 1] = hasSave(saveRecord);
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode)
	{
		// Key events only set bits, and the game sees them at the next tick.
		Input.keyPressed(getKeyBits(keyCode));
	}

	protected final void keyReleased(int keyCode)
	{
		Input.keyReleased(getKeyBits(keyCode));
	}

	private int getKeyBits(int keyCode)
	{
		int action = 0;
		try
		{
			// getGameAction can throw for a code with no action, and that case maps to 0.
			action = getGameAction(keyCode);
		}
		catch(IllegalArgumentException e)
		{
		}
		return Input.getBits(keyCode, action);
	}
}
