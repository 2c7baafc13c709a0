/*
 * Tests the hostile actor in slot 4 of GameData.actors after a fresh game, together with the
 * linked actor in slot 5 and the projectile in slot 6. Each test places the player relative to the
 * monster, then steps the game or single actors until a state changes. The tests check which zone
 * it attacks in, the order of its states, the dropped shot, the cooldown after an attack, its
 * death and the player's own death.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class HostileActorTest
{
	private HostileActor monster;
	private HostileActor linked;
	private Projectile shot;
	private Player player;

	@Before
	public void setUp() throws Exception
	{
		Emulator.newGame();
		this.monster = (HostileActor)GameData.actors[4];
		this.linked = (HostileActor)GameData.actors[5];
		this.shot = (Projectile)GameData.actors[6];
		this.player = GameCanvas.player;
		// Every test starts with vars[49] at 0. The dropped-shot test sets it to 100 before onIdle
		// and then expects state 13.
		this.monster.vars[49] = 0;
	}

	/**
	 * Offsets are added to the monster's state[8] and state[9], so the zone tests hold wherever
	 * the new game puts it.
	 */
	private void placePlayer(int dx, int dy)
	{
		this.player.setPosition((short)(this.monster.state[8] + dx), (short)(this.monster.state[9] + dy));
	}

	@Test
	public void theMonsterAttacksAPlayerInItsZoneAndTheHitShows()
	{
		placePlayer(-40, -60);
		// The loop stops as soon as stats[4] leaves 100, so the assertion sees exactly one hit of
		// vars[12] points.
		for(int i = 0; i < 40 && this.player.stats[4] == 100; i++)
			GameCanvas.tick();
		assertEquals(100 - this.monster.vars[12], this.player.stats[4]);
		assertNotNull(this.monster.effectRect);
	}

	@Test
	public void theZonesAreCheckedInOrder()
	{
		// Zones are tried in the order 0, 1, 2 and the first one holding the player wins. Points
		// on shared edges therefore report the lower index.
		placePlayer(-40, -60);
		assertEquals(0, this.monster.findAttackDirection());
		placePlayer(40, -60);
		assertEquals(1, this.monster.findAttackDirection());
		placePlayer(90, 40);
		assertEquals(2, this.monster.findAttackDirection());
		// the edge between zones 0 and 1, and the corner shared with zone 2
		placePlayer(0, -60);
		assertEquals(0, this.monster.findAttackDirection());
		placePlayer(80, 0);
		assertEquals(1, this.monster.findAttackDirection());
		// Straight below at (0, 100) lies in none of the zones, so the search falls through to -1.
		placePlayer(0, 100);
		assertEquals(-1, this.monster.findAttackDirection());
	}

	@Test
	public void belowItApproachesRetreatsThenAttacks()
	{
		placePlayer(0, 40);
		StringBuffer states = new StringBuffer();
		for(int i = 0; i < 40 && this.monster.state[3] != 11; i++)
		{
			this.monster.tick();
			// A letter is recorded only when state[3] changes, so "mkfl" reads as states 12, 10,
			// 5, 11 in turn ('a' + 12 = 'm').
			if(states.length() == 0 || states.charAt(states.length() - 1) != (char)('a' + this.monster.state[3]))
				states.append((char)('a' + this.monster.state[3]));
		}
		assertEquals("mkfl", states.toString());
		// Once the sequence ends, the linked actor has state[4] set to 18 and the monster's x in
		// state[8].
		assertEquals(18, this.linked.state[4]);
		assertEquals(this.monster.state[8], this.linked.state[8]);
	}

	@Test
	public void theDroppedShotFallsFromTheViewsTopOntoThePlayer()
	{
		placePlayer(-40, -60);
		this.monster.vars[49] = 100;
		this.monster.onIdle();
		assertEquals(13, this.monster.state[3]);
		for(int i = 0; i < 40 && this.monster.state[3] == 13; i++)
			this.monster.tick();
		assertEquals(1, this.shot.state[3]);
		assertEquals(this.player.state[8], this.shot.state[8]);
		// The shot keeps the player's y as its y field but starts at the view's top,
		// Camera.getY(), in state[9].
		assertEquals(this.player.state[9], this.shot.y);
		assertEquals(Camera.getY(), this.shot.state[9]);
		for(int i = 0; i < 40 && this.shot.state[3] == 1; i++)
			this.shot.tick();
		assertEquals(100 - this.monster.vars[12], this.player.stats[4]);
		assertTrue(this.shot.hidden);
	}

	@Test
	public void statuses15To18FreezeTheLinkedActor()
	{
		for(short status = 15; status <= 18; status++)
		{
			// For statuses 15 through 18, setState(5) leaves state[3] at 0. Status 19 lets state 5
			// through.
			this.linked.state[7] = status;
			this.linked.setState((short)5);
			assertEquals(0, this.linked.state[3]);
		}
		this.linked.state[7] = 19;
		this.linked.setState((short)5);
		assertEquals(5, this.linked.state[3]);
	}

	@Test
	public void afterAnAttackItWaits15IdleTicks()
	{
		placePlayer(-40, -60);
		this.monster.setState((short)11);
		for(int i = 0; i < 20 && this.monster.state[3] == 11; i++)
			this.monster.tick();
		// After the attack, cooldown is 15. Fifteen onIdle calls hold state 1, and the sixteenth
		// call moves to state 5.
		assertEquals(15, this.monster.cooldown);
		for(int i = 0; i < 15; i++)
			this.monster.onIdle();
		assertEquals(1, this.monster.state[3]);
		this.monster.onIdle();
		assertEquals(5, this.monster.state[3]);
	}

	@Test
	public void firesHitsEndItAndResetItsShot()
	{
		placePlayer(-20, 0);
		// Presses are capped at 200; the loop ends once the monster's slot is cleared.
		for(int i = 0; i < 200 && GameData.actors[4] != null; i++)
			Emulator.press(16384);
		assertNull(GameData.actors[4]);
		assertEquals(15, this.linked.state[4]);
		assertEquals(1, this.shot.state[3]);
		assertFalse(this.shot.fromPlayer);
	}

	@Test
	public void atNoHpTheMainMenuShows()
	{
		// The damage of 100 equals the full stats[4] the other tests assume. After 20 ticks the
		// game is in state 2.
		this.player.hurt(100);
		Emulator.ticks(20);
		assertEquals(2, GameCanvas.state);
	}
}
