/*
 * Checks the boss in actor slot 7, which uses the actors in slots 8 to 12 as anchors. The tests
 * cover where it jumps, the shot it aims at the player, how many jumps come before a spread of
 * eight shots, its wait, what it does with no anchors, and how it answers hits and dies. Most
 * tests set its state and timers by hand and call tick or jumpToAnchor directly.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FollowerActorTest
{
	private FollowerActor boss;

	@Before
	public void setUp() throws Exception
	{
		Emulator.newGame();
		this.boss = (FollowerActor)GameData.actors[7];
	}

	@Test
	public void theBossJumpsToAnAnchorAndShootsAtThePlayer()
	{
		GameCanvas.player.setPosition((short)240, (short)500);
		// Allows up to 200 ticks for the boss to reach state 11.
		for(int i = 0; i < 200 && this.boss.state[3] != 11; i++)
			GameCanvas.tick();
		// Clearing first means the next shot counted is one the boss fires after the jump.
		Projectiles.live.removeAllElements();
		for(int i = 0; i < 200 && Projectiles.live.isEmpty(); i++)
			GameCanvas.tick();
		assertEquals(1, Projectiles.live.size());
		Projectile shot = (Projectile)Projectiles.live.elementAt(0);
		boolean onAnchor = false;
		for(int i = 8; i <= 11; i++)
			onAnchor |= GameData.actors[i].state[8] == this.boss.state[8] && GameData.actors[i].state[9] == this.boss.state[9];
		assertTrue(onAnchor);
		assertEquals(TextDraw.angleTo(240 - this.boss.state[8], 500 - this.boss.state[9]), shot.angle);
		int hp = GameCanvas.player.stats[4];
		// 40 ticks cover most of a shot's 41-tick life, and the player's hp must drop by exactly
		// the boss's vars[12].
		for(int i = 0; i < 40 && !Projectiles.live.isEmpty(); i++)
			GameCanvas.tick();
		assertEquals(hp - this.boss.vars[12], GameCanvas.player.stats[4]);
	}

	@Test
	public void afterFourToSixJumpsItSpreadsFromItsAnchor()
	{
		this.boss.waitTimer = 100;
		int jumps = 0;
		// State 12 is forced before each call; the loop stops when attackDir turns non-zero,
		// capped at 10 calls.
		do
		{
			this.boss.state[3] = 12;
			this.boss.jumpToAnchor();
			jumps++;
		}
		while(this.boss.attackDir == 0 && jumps < 10);
		// The call that switches to the spread is the fifth to seventh, and it ends on slot 12's
		// anchor in state 11 with vars[54] at 0.
		assertTrue(jumps >= 5 && jumps <= 7);
		assertEquals(0, this.boss.vars[54]);
		assertEquals(GameData.actors[12].state[8], this.boss.state[8]);
		assertEquals(11, this.boss.state[3]);
		Projectiles.live.removeAllElements();
		this.boss.setState((short)5);
		for(int i = 0; i < 8; i++)
			this.boss.tick();
		// Eight ticks in state 5 fire eight shots, and the eighth is at 224, seven eighths of a
		// turn.
		assertEquals(8, Projectiles.live.size());
		assertEquals(224, ((Projectile)Projectiles.live.elementAt(7)).angle);
	}

	@Test
	public void anglesTurnDownTheScreen()
	{
		// Triples of dx, dy and the expected angle: right is 0, and because screen y grows
		// downward, (0, 10) is 64.
		int[] expected = { 10, 0, 0, 10, 10, 32, 0, 10, 64, -10, 10, 96, -10, 0, 128, -10, -10, 160, 0, -10, 192, 10, -10, 224 };
		for(int i = 0; i < expected.length; i += 3)
			assertEquals(expected[i + 2], TextDraw.angleTo(expected[i], expected[i + 1]));
	}

	@Test
	public void itWaitsItsTicksBeforeAJump()
	{
		this.boss.setState((short)12);
		this.boss.waitTimer = 0;
		// With waitTimer at 0 the boss stays in state 12 for vars[51] - 1 ticks and jumps on the
		// next.
		for(int i = 1; i < this.boss.vars[51]; i++)
			this.boss.tick();
		assertEquals(12, this.boss.state[3]);
		this.boss.tick();
		assertEquals(11, this.boss.state[3]);
	}

	@Test
	public void withItsAnchorsGoneItStaysAndRollsAgain()
	{
		for(int i = 8; i <= 12; i++)
			GameData.actors[i] = null;
		this.boss.setState((short)12);
		this.boss.waitTimer = 100;
		this.boss.jumpToAnchor();
		// With no anchors it stays in state 12 and vars[54] becomes 1.
		assertEquals(12, this.boss.state[3]);
		assertEquals(1, this.boss.vars[54]);
	}

	@Test
	public void aHitAfterItsAnimationAnswersAndEnoughEndIt()
	{
		this.boss.setState((short)1);
		for(int i = 0; i < 8; i++)
			this.boss.tick();
		// After eight ticks it is put back in state 1 and left to finish that animation, so the
		// hit lands after it.
		this.boss.setState((short)1);
		while(!this.boss.isDone())
			this.boss.tick();
		// A small hit is answered with state 5; 100 damage and 20 ticks then empty slot 7.
		this.boss.hurt(1);
		assertEquals(5, this.boss.state[3]);
		this.boss.hurt(100);
		for(int i = 0; i < 20; i++)
			this.boss.tick();
		assertNull(GameData.actors[7]);
	}
}
