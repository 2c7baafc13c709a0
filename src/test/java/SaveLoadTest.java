/*
 * Drives the save and load menus through Emulator key presses after a fresh game. One test changes
 * the player, GameData.vars, Skills levels and actor slots, saves, resets and loads, then checks
 * every value came back. Other tests cover leaving without saving, an empty slot, an unreadable
 * record and the block set by vars[60].
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveLoadTest
{
	private Player player;

	@Before
	public void setUp() throws Exception
	{
		Emulator.newGame();
		this.player = GameCanvas.player;
	}

	/**
	 * Reads GameMenu's messageText field through Emulator.field so tests can compare the dialog
	 * text.
	 */
	private static String message() throws Exception
	{
		return (String)Emulator.field(GameMenu.class, "messageText");
	}

	/**
	 * The game is put in state 2 first because item 1 is chosen from that menu. Menu 13 is the
	 * load list.
	 */
	private static void openLoadMenu() throws Exception
	{
		GameCanvas.setState((byte)2);
		Emulator.mainMenuItem(1);
		Emulator.press(16384);
		assertEquals(13, GameMenu.currentMenu);
	}

	@Test
	public void aSaveLoadsBackThePlayerVariablesAndActors() throws Exception
	{
		this.player.setPosition((short)200, (short)300);
		this.player.stats[4] = 70;
		this.player.stats[10] = 12;
		GameData.vars[10] = 2;
		Skills.levels[2] = 1;
		// Clearing slot 4 and moving actor 7 to state 12 give changes the load must restore. Actor
		// 3 is left alone and must stay at 0.
		GameData.actors[4] = null;
		GameData.actors[7].setState((short)12);
		Emulator.press(8192);
		assertEquals(111, GameMenu.currentMenu);
		Emulator.press(16384);
		assertEquals("保存成功", message());
		assertEquals(4, GameCanvas.state);
		// The dialog must close before the reset, or the load menu would open on top of it.
		for(int i = 0; i < 30 && GameMenu.dialogVisible; i++)
			GameCanvas.tick();
		assertFalse(GameMenu.dialogVisible);
		// The reset comes before loading so every asserted value must come from the saved record.
		GameCanvas.resetGame();
		openLoadMenu();
		Emulator.press(16384);
		assertEquals(4, GameCanvas.state);
		Player loaded = GameCanvas.player;
		assertEquals(200, loaded.state[8]);
		assertEquals(70, loaded.stats[4]);
		assertEquals(12, loaded.getSkillPoints());
		assertEquals(2, GameData.vars[10]);
		assertEquals(1, Skills.getLevel(2));
		assertNull(GameData.actors[4]);
		assertEquals(12, GameData.actors[7].state[3]);
		assertEquals(0, GameData.actors[3].state[3]);
	}

	@Test
	public void backLeavesTheSaveMenuWithoutSaving() throws Exception
	{
		Emulator.press(8192);
		Emulator.press(8);
		Emulator.press(8192);
		assertEquals(4, GameCanvas.state);
		GameCanvas.loadSaveList();
		assertFalse(GameCanvas.saveExists[1]);
	}

	@Test
	public void anEmptySlotSaysSoAndReturnsToTheMainMenu() throws Exception
	{
		openLoadMenu();
		Emulator.press(8);
		Emulator.press(16384);
		assertEquals("没有有效存档", message());
		Emulator.ticks(5);
		Emulator.press(8192);
		assertFalse(GameMenu.dialogVisible);
		assertEquals(2, GameCanvas.state);
		assertEquals(-1, GameMenu.currentMenu);
	}

	@Test
	public void aRecordThatCantBeReadIsAnError() throws Exception
	{
		// A real save creates record 1, then two bytes overwrite it, so loadGame returns false on
		// that record.
		GameCanvas.saveGame("XY1_RMS_GAME", 1);
		RecordStore records = RecordStore.openRecordStore("XY1_RMS_GAME", true);
		records.setRecord(1, new byte[] { 4, 0 }, 0, 2);
		records.closeRecordStore();
		assertFalse(GameCanvas.loadGame("XY1_RMS_GAME", 1));
		openLoadMenu();
		Emulator.press(16384);
		assertEquals("存档读取错误！", message());
		// The unreadable record keeps the load menu 13 open. By contrast, the empty slot returned
		// to state 2 with menu -1.
		assertEquals(13, GameMenu.currentMenu);
		Emulator.ticks(5);
		Emulator.press(4096);
		GameCanvas.tick();
		Emulator.press(8192);
		assertEquals(-1, GameMenu.currentMenu);
	}

	@Test
	public void variable60ForbidsSaving() throws Exception
	{
		// With vars[60] at 1, saving shows the cannot-save message, and after it closes the game
		// is back in state 4.
		GameData.vars[60] = 1;
		Emulator.press(8192);
		Emulator.press(16384);
		assertEquals("当前无法保存记录！", message());
		for(int i = 0; i < 30 && GameMenu.dialogVisible; i++)
			GameCanvas.tick();
		GameCanvas.tick();
		Emulator.press(8192);
		assertEquals(4, GameCanvas.state);
	}
}
