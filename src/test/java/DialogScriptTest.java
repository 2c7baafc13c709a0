/*
 * Drives the DialogScript in actor slot 3 after a fresh game. The tests cover talking to it
 * through the loop, which trigger types start it, a hand-built script run one update at a time,
 * and how drawText pages a long text across the bubble's lines.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class DialogScriptTest
{
	private DialogScript script;

	@Before
	public void setUp() throws Exception
	{
		Emulator.newGame();
		this.script = (DialogScript)GameData.actors[3];
		// beside the old man
		GameCanvas.player.setPosition((short)150, (short)250);
	}

	@Test
	public void talkingRunsTheStepsInOrderAndTheEventsOnce()
	{
		// Holding fire for one loop tick starts the talk.
		Input.keyPressed(16384);
		GameCanvas.tick();
		Input.keyReleased(16384);
		assertTrue(this.script.busy);
		Vector texts = new Vector();
		// The 300-tick cap keeps a script that never ends from hanging the test; each textId is
		// recorded once, in first-seen order.
		for(int i = 0; i < 300 && this.script.busy; i++)
		{
			Integer text = new Integer(this.script.textId);
			if(!texts.contains(text))
				texts.addElement(text);
			GameCanvas.tick();
		}
		assertEquals("[0, 1]", texts.toString());
		assertEquals(1, GameData.vars[10]);
		// One more tick with no key starts it again, now on text 2; when that run ends, vars[10]
		// is 2 and the actor is back in state 0.
		GameCanvas.tick();
		assertTrue(this.script.busy);
		assertEquals(2, this.script.textId);
		Emulator.ticks(100);
		assertFalse(this.script.busy);
		assertEquals(2, GameData.vars[10]);
		assertEquals(0, this.script.state[3]);
	}

	@Test
	public void triggersNeedTheirKeyPlaceAndPairs()
	{
		// The pair vars[11] = 0 holds, yet type 1 stays idle without fire held, and type 5 stays
		// idle at the old man's spot until the player moves to (400, 400).
		this.script.triggers = new short[][] { { 1, 11, 0 } };
		GameCanvas.tick();
		assertFalse(this.script.busy);
		this.script.triggers = new short[][] { { 5, 11, 0 } };
		GameCanvas.tick();
		assertFalse(this.script.busy);
		GameCanvas.player.setPosition((short)400, (short)400);
		GameCanvas.tick();
		assertTrue(this.script.busy);
		// Cleared by hand so the next trigger can start a new run.
		this.script.busy = false;
		// other types pass straight to the pairs
		this.script.triggers = new short[][] { { 7, 11, 0, 12, 5 } };
		GameCanvas.tick();
		assertFalse(this.script.busy);
		GameData.vars[12] = 5;
		GameCanvas.tick();
		assertTrue(this.script.busy);
	}

	@Test
	public void fireFarFromTheOldManShowsNothing()
	{
		GameCanvas.player.setPosition((short)300, (short)400);
		Emulator.press(16384);
		assertFalse(this.script.busy);
	}

	@Test
	public void theParserReadsWidthsAttachesEventsAndAppliesEachOperation()
	{
		GameData.vars[20] = 4;
		// checkTriggers is called directly with triggerIndex 0, outside the loop; vars[20] starts
		// at 4, so the added step shows as 7 becoming 10.
		this.script.triggers = new short[][] { { 9 } };
		// three steps of a text and two pauses of one tick; events after each: the first with a
		// negative variable, dropped, then 20 = 7, 20 += 3, 21 = vars[20]
		this.script.triggerActions = new byte[][] { { 13,
			10, 1, 0, 0, 0, 0, 2, 26, 0, 80, 26, 0, 80, 16, -1, -1, 1, 0, 9, 16, 0, 20, 1, 0, 7,
			10, 1, 0, 0, 0, 0, 1, 26, 0, 80, 26, 0, 80, 16, 0, 20, 0, 0, 3,
			10, 0, 0, 0, 0, 0, 2, 26, 0, 80, 26, 0, 80, 16, 0, 21, 2, 0, 20 } };
		this.script.triggerIndex = 0;
		this.script.checkTriggers();
		// The first step's values are in place straight after the trigger: dialog type 1, text 2.
		assertEquals(1, this.script.dialogType);
		assertEquals(2, this.script.textId);
		for(int i = 0; i < 3; i++)
			this.script.update();
		assertEquals(7, GameData.vars[20]);
		assertEquals(1, this.script.textId);
		for(int i = 0; i < 3; i++)
			this.script.update();
		assertEquals(10, GameData.vars[20]);
		assertEquals(0, GameData.vars[21]);
		for(int i = 0; i < 3; i++)
			this.script.update();
		assertEquals(10, GameData.vars[21]);
		// At most three more updates finish the last step.
		for(int i = 0; i < 3 && this.script.busy; i++)
			this.script.update();
		assertFalse(this.script.busy);
		// the next script has no events, so none of the last one's apply
		this.script.triggerActions = new byte[][] { { 3, 10, 1, 0, 0, 0, 0, 2, 26, 0, 80, 26, 0, 80 } };
		this.script.checkTriggers();
		for(int i = 0; i < 3; i++)
			this.script.update();
		// Still 10, because the earlier script's events did not carry over.
		assertEquals(10, GameData.vars[20]);
	}

	@Test
	public void aLongTextIsPagedToTheBubblesLines()
	{
		Emulator.press(16384);
		String text = GameData.getText(0);
		// ten characters a line in whatever font the machine has, so the text takes three lines
		short[] bubble = { 0, 0, (short)(GameCanvas.graphics.getFont().charWidth(text.charAt(0)) * 10), 46 };
		int end = this.script.drawText(GameCanvas.graphics, text, GameData.getTextTags(0), 0, text.length(), 2, bubble, -1);
		// The first page stops inside the text, a second page from there reaches its end, and a
		// last argument of 0 instead of -1 stops at the same place.
		assertTrue(end > 0 && end < text.length());
		assertEquals(text.length(), this.script.drawText(GameCanvas.graphics, text, GameData.getTextTags(0), end, text.length(), 2, bubble, -1));
		assertEquals(end, this.script.drawText(GameCanvas.graphics, text, GameData.getTextTags(0), 0, text.length(), 2, bubble, 0));
	}
}
