/*
 * Exercises GameMenu on a fresh game. The tests cover the pause menu's help, music and quit items,
 * the character menu's panel, stats and skill screen, skill and skill-tree spending with each
 * refusal message, the scrolling dialog, the pager, menu key codes and drawing helpers. Static
 * cursors persist between visits, so tests reset them by hand.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameMenuTest
{
	private Player player;

	@Before
	public void setUp() throws Exception
	{
		Emulator.newGame();
		this.player = GameCanvas.player;
	}

	private static Object field(String name) throws Exception
	{
		return Emulator.field(GameMenu.class, name);
	}

	private static int number(String name) throws Exception
	{
		return ((Integer)field(name)).intValue();
	}

	// The skill screen's cursor stays between visits: back to the first skill.
	private static void firstSkill() throws Exception
	{
		((byte[])field("skillMenuState"))[0] = 0;
	}

	private static void keys(int bits)
	{
		// Clears old keys so only bits count, then steps Input so handleMenuInput sees the press
		// without a game tick.
		Input.clear();
		Input.keyPressed(bits);
		Input.nextTick();
	}

	// Closes the dialog, and the menu takes its result.
	private static void closeDialog()
	{
		while(GameMenu.dialogVisible)
			Emulator.press(4096);
		GameCanvas.tick();
	}

	@Test
	public void thePauseMenuShowsHelpTurnsMusicAndReturnsToTheMainMenu()
	{
		Emulator.press(4096);
		// The cursor persists, so it is reset to item 0; key 2 moves to item 1, whose fire opens
		// state 40, and 8192 returns to 17.
		GameMenu.mainMenuState[0] = 0;
		Emulator.press(2);
		Emulator.press(16384);
		assertEquals(40, GameCanvas.state);
		Emulator.press(8192);
		assertEquals(17, GameCanvas.state);
		// With music on, item 2 turns it off and its label changes to the off text.
		GameCanvas.musicOn = true;
		Emulator.press(2);
		Emulator.press(16384);
		assertFalse(GameCanvas.musicOn);
		assertEquals(" 音乐 | 关", GameMenu.mainMenuItems[2]);
		Emulator.ticks(4);
		Emulator.press(2);
		Emulator.press(16384);
		Emulator.press(8192);
		assertEquals(17, GameCanvas.state);
		// Two fire presses from here bring the game back to the main menu, state 2.
		Emulator.press(16384);
		Emulator.press(16384);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void theCharacterMenuOpensItsScreensAndSpendsSkillPoints() throws Exception
	{
		firstSkill();
		// Key 32768 opens the character menu, 14; six ticks let its Transition panel finish its
		// five steps before fire reaches the tabs.
		Emulator.press(32768);
		assertEquals(14, GameMenu.currentMenu);
		Emulator.ticks(6);
		Emulator.press(16384);
		assertEquals(3, GameMenu.currentMenu);
		// The stats screen's labels follow the start stats.
		assertEquals("1", GameMenu.statLabels[6]);
		assertEquals("100/100", GameMenu.statLabels[8]);
		Emulator.press(8192);
		Emulator.ticks(6);
		// Right moves to the second tab, whose fire opens the skill screen, 24.
		Emulator.press(8);
		Emulator.press(16384);
		assertEquals(24, GameMenu.currentMenu);
		// Fire is held until the result dialog appears, for up to 10 ticks. Level 1 of skill 0
		// costs 20, so 30 points become 10 and the progress in stats[65] is reset.
		Input.keyPressed(16384);
		for(int i = 0; i < 10 && !GameMenu.dialogVisible; i++)
			GameCanvas.tick();
		Input.keyReleased(16384);
		assertEquals(1, Skills.getLevel(0));
		assertEquals(0, this.player.stats[65]);
		assertEquals(10, this.player.getSkillPoints());
		closeDialog();
		// Two steps down reach skill 2, which is not learned, so fire is refused.
		Emulator.press(2);
		Emulator.press(2);
		Emulator.press(16384);
		assertEquals("技能还未学习", field("messageText"));
		closeDialog();
		Emulator.press(1);
		Emulator.press(1);
		// With skill 0 forced to its top level, 2, fire is refused and no points are spent.
		Skills.levels[0] = 2;
		Emulator.press(16384);
		assertEquals("已经到达技能上限", field("messageText"));
		assertEquals(10, this.player.getSkillPoints());
		closeDialog();
		// Goes back to 14, then closes the menu; each panel change waits six ticks, and play
		// resumes in state 4.
		Emulator.press(8192);
		assertEquals(14, GameMenu.currentMenu);
		Emulator.ticks(6);
		Emulator.press(8192);
		Emulator.ticks(6);
		assertEquals(4, GameCanvas.state);
	}

	@Test
	public void spendingMoreThanIsLeftSpendsTheRestAndSaysSo() throws Exception
	{
		firstSkill();
		GameMenu.openMenu(24);
		GameCanvas.setState((byte)17);
		// Only 3 points against a cost of 20: all three go into stats[65] and a dialog reports it.
		this.player.stats[10] = 3;
		Input.keyPressed(16384);
		GameCanvas.tick();
		GameCanvas.tick();
		Input.keyReleased(16384);
		assertEquals(0, this.player.stats[10]);
		assertEquals(3, this.player.stats[65]);
		assertTrue(GameMenu.dialogVisible);
		closeDialog();
	}

	@Test
	public void theSkillTreeLearnsForAPointAndRefuses() throws Exception
	{
		GameMenu.openMenu(6);
		GameCanvas.setState((byte)17);
		// With two tree points, the first fire opens skill 0's options and the second upgrades it
		// for one point.
		this.player.stats[38] = 2;
		Emulator.press(16384);
		// skill 0: upgrade
		Emulator.press(16384);
		assertEquals(1, Skills.getLevel(0));
		assertEquals(1, this.player.stats[38]);
		Emulator.press(8192);
		Emulator.press(2);
		Emulator.press(2);
		// canLearn(2) is false while skill 1 is below its top level, so skill 2 stays unlearned.
		Emulator.press(16384);
		Emulator.press(16384);
		assertEquals("必须完全学会上个技能才能学这个技能!", field("messageText"));
		assertFalse(Skills.isLearned(2));
		closeDialog();
		Emulator.press(8);
		// An unlearned skill can't take a shortcut either.
		Emulator.press(16384);
		assertEquals("没有学会的技能不能设置快捷键", field("messageText"));
		closeDialog();
		// With skill 1 at level 2, skill 2 can be learned; that spends the last point, and the
		// next fire is refused for lack of points.
		Skills.levels[1] = 2;
		Emulator.press(4);
		Emulator.press(16384);
		assertTrue(Skills.isLearned(2));
		assertEquals(0, this.player.stats[38]);
		Emulator.press(16384);
		assertEquals("没有足够的技能点", field("messageText"));
		closeDialog();
		this.player.stats[38] = 1;
		// At its top level skill 2 is refused, and the one point stays.
		Skills.levels[2] = 2;
		Emulator.press(16384);
		assertEquals("这个技能已经达到最高等级了", field("messageText"));
		assertEquals(1, this.player.stats[38]);
		closeDialog();
		Emulator.press(8192);
		// One step down from skill 2 is skill 3, the passive one, so setting its shortcut is
		// refused.
		Emulator.press(2);
		Emulator.press(16384);
		Emulator.press(8);
		Emulator.press(16384);
		assertEquals("被动技能不能设置快捷键", field("messageText"));
		closeDialog();
	}

	@Test
	public void theDialogGrowsScrollsWithinItsTextAndType6ClosesItself() throws Exception
	{
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 12; i++)
			text.append("第").append(i).append("行&");
		// Twelve segments are more than the panel holds, so the text must scroll.
		GameMenu.showDialog(text.toString(), "确定", null, 0);
		Emulator.press(4096);
		assertTrue(GameMenu.dialogVisible);
		// Still growing at 50 wide one tick in; five more ticks bring it to full size.
		assertEquals(50, number("panelWidth"));
		Emulator.ticks(5);
		Emulator.press(1);
		// Pressing up at the top leaves the offset at 0.
		assertEquals(0, number("scrollOffset"));
		for(int i = 0; i < 20; i++)
			Emulator.press(2);
		int bottom = number("scrollOffset");
		// Twenty downs reach the bottom: the offset goes negative, but the scrolled part never
		// runs past the text by a line or more.
		assertTrue(bottom < 0);
		assertTrue(-bottom + number("panelHeight") - 22 < number("textHeight") + TextMetrics.lineHeight + 2);
		Emulator.press(4096);
		assertFalse(GameMenu.dialogVisible);
		// Key 4096 closes with result 1; a type 6 dialog closes itself within 30 ticks with result
		// 3.
		assertEquals(1, GameMenu.dialogResult);
		GameMenu.showDialog("保存成功", null, null, 6);
		for(int i = 0; i < 30 && GameMenu.dialogVisible; i++)
			GameCanvas.tick();
		assertEquals(3, GameMenu.dialogResult);
	}

	@Test
	public void thePagerWrapsBothWaysOverSeveralPages()
	{
		byte[] pager = new byte[9];
		// Ten items, four a page: previous from 0 wraps to 9, next from 9 wraps to 0, and nine
		// nexts step through every index across pages.
		GameMenu.initPager(pager, 10, 4, (byte)-1, (byte)1, 16);
		GameMenu.pagerPrevious(pager);
		assertEquals(9, GameMenu.getPagerIndex(pager));
		GameMenu.pagerNext(pager);
		assertEquals(0, GameMenu.getPagerIndex(pager));
		for(int i = 1; i < 10; i++)
		{
			GameMenu.pagerNext(pager);
			assertEquals(i, GameMenu.getPagerIndex(pager));
		}
	}

	@Test
	public void menuInputReportsDirectionsConfirmAndBack()
	{
		// Pairs of key bits and the code handleMenuInput returns; 4096 confirms like fire, and
		// 32768 backs out like 8192.
		int[] horizontal = { 4, -7, 8, -6, 1, -4, 2, -5, 16384, -1, 4096, -1, 8192, -2, 32768, -2 };
		int[] vertical = { 1, -4, 2, -5, 4, -7, 8, -6, 16384, -1, 8192, -2 };
		byte[] menu = new byte[3];
		GameMenu.initMenu(menu, 3, 0);
		for(int i = 0; i < horizontal.length; i += 2)
		{
			keys(horizontal[i]);
			assertEquals(horizontal[i + 1], GameMenu.handleMenuInput(menu));
		}
		assertEquals(0, menu[0]);
		// Left from item 0 wraps to the last of three.
		keys(4);
		GameMenu.handleMenuInput(menu);
		assertEquals(2, menu[0]);
		GameMenu.initMenu(menu, 3, 1);
		for(int i = 0; i < vertical.length; i += 2)
		{
			keys(vertical[i]);
			assertEquals(vertical[i + 1], GameMenu.handleMenuInput(menu));
		}
		keys(2);
		GameMenu.handleMenuInput(menu);
		assertEquals(0, menu[0]);
		Input.clear();
	}

	@Test
	public void theButtonPanelAndRangeImagesDraw()
	{
		int[] ids = { 131584, 131585, 131586, 131587 };
		// Each of the four panel ids must draw without throwing, and the range images must then be
		// loaded.
		for(int i = 0; i < ids.length; i++)
			GameMenu.drawButtonPanel(GameCanvas.graphics, ids[i]);
		GameMenu.loadRangeImages();
		assertNotNull(GameMenu.rangeImage);
		assertNotNull(GameMenu.bRangeImage);
	}
}
