/*
 * Checks the obstacle rules with plain JUnit: each hit test calls isTrapped with a runner 180 wide
 * and 270 tall at a given x and feet height. Each hit is paired with a miss one pixel away, which
 * pins every edge. The rest covers the spacing that inRange demands between consecutive obstacles,
 * how far ghosts and bosses move per step, and how many hits a boss takes.
 */
package com.torsalio.runningmatchman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.torsalio.runningmatchman.trap.Ghost;
import com.torsalio.runningmatchman.trap.GhostBoss;
import com.torsalio.runningmatchman.trap.Pendant;
import com.torsalio.runningmatchman.trap.Pit;
import com.torsalio.runningmatchman.trap.Railing;
import com.torsalio.runningmatchman.trap.Trap;

import org.junit.Test;

/** The rules that obstacles and ghosts follow, with the runner's size on a 1080 px high screen. */
public class TrapRulesTest {
	/**
	 * x and the feet height travel as one Point.
	 */
	private static boolean hitsRunnerAt(Trap trap, int x, int feet) {
		return trap.isTrapped(new Point(x, feet), 180, 270);
	}

	@Test
	public void pitTrapsFeetOnTheGroundWithinIt() {
		// A pit at 100 that is 270 wide traps runners from x 41 to 234 whose feet are exactly on
		// 810; raised to 809 they clear it.
		Pit pit = new Pit(new Point(100, 810), 270);
		assertTrue(hitsRunnerAt(pit, 41, 810));
		assertFalse(hitsRunnerAt(pit, 40, 810));
		assertTrue(hitsRunnerAt(pit, 234, 810));
		assertFalse(hitsRunnerAt(pit, 235, 810));
		assertFalse(hitsRunnerAt(pit, 100, 809));
	}

	@Test
	public void railingTrapsARunnerNotAboveIt() {
		// A railing at 500, 135 tall on 810, traps feet at 708 or lower, a larger y being lower,
		// for x from 356 to 500.
		Railing railing = new Railing(new Point(500, 810), 36, 135);
		assertTrue(hitsRunnerAt(railing, 500, 708));
		assertFalse(hitsRunnerAt(railing, 500, 707));
		assertFalse(hitsRunnerAt(railing, 501, 708));
		assertTrue(hitsRunnerAt(railing, 356, 708));
		assertFalse(hitsRunnerAt(railing, 355, 708));
	}

	@Test
	public void pendantTrapsARunnerThatRisesUnderIt() {
		// A pendant hanging 540 from the top traps a runner whose feet rise to 742 or above, for x
		// from 380 to 476.
		Pendant pendant = new Pendant(new Point(500, 0), 36, 540);
		assertTrue(hitsRunnerAt(pendant, 476, 742));
		assertFalse(hitsRunnerAt(pendant, 476, 743));
		assertFalse(hitsRunnerAt(pendant, 477, 742));
		assertTrue(hitsRunnerAt(pendant, 380, 742));
		assertFalse(hitsRunnerAt(pendant, 379, 742));
	}

	@Test
	public void ghostTrapsARunnerNotAboveIt() {
		// A ghost at 500 traps feet at 664 or lower for x from 340 to 575.
		Ghost ghost = new Ghost(new Point(500, 783), 120, 120);
		assertTrue(hitsRunnerAt(ghost, 575, 664));
		assertFalse(hitsRunnerAt(ghost, 575, 663));
		assertFalse(hitsRunnerAt(ghost, 576, 664));
		assertTrue(hitsRunnerAt(ghost, 340, 664));
		assertFalse(hitsRunnerAt(ghost, 339, 664));
	}

	@Test
	public void aNewTrapIsInRangeOfTheLastByTheLastOnesType() {
		// A new pit counts as in range of a pit or pendant at 100 up to x 179, and of a railing up
		// to 504.
		Trap next = new Pit(new Point(179, 810), 36);
		assertTrue(next.inRange(new Pit(new Point(100, 810), 50)));
		assertTrue(next.inRange(new Pendant(new Point(100, 0), 36, 280)));
		next.setPosition(180, 810);
		assertFalse(next.inRange(new Pit(new Point(100, 810), 50)));
		assertFalse(next.inRange(new Pendant(new Point(100, 0), 36, 280)));
		next.setPosition(504, 810);
		assertTrue(next.inRange(new Railing(new Point(100, 810), 36, 135)));
		next.setPosition(505, 810);
		assertFalse(next.inRange(new Railing(new Point(100, 810), 36, 135)));
		// The cast picks the Trap overload: a ghost is never in range of a trap.
		assertFalse(next.inRange((Trap) new Ghost(new Point(1000, 783), 120, 120)));

		// Between ghosts, a gap under 240 is in range: 1920 - 1681 = 239 is, 1920 - 1680 = 240 is
		// not.
		Ghost ghost = new Ghost(new Point(1920, 783), 120, 120);
		assertTrue(ghost.inRange(new Ghost(new Point(1681, 783), 120, 120)));
		assertFalse(ghost.inRange(new Ghost(new Point(1680, 783), 120, 120)));
	}

	@Test
	public void ghostsFlyFasterAndABossFasterStill() {
		Ghost ghost = new Ghost(new Point(100, 783), 120, 120);
		// move(10) takes a ghost 12 px left and a boss 13.
		ghost.move(10);
		assertEquals(88, ghost.getPosition().x);
		GhostBoss boss = new GhostBoss(new Point(100, 783), 240, 240);
		boss.move(10);
		assertEquals(87, boss.getPosition().x);
	}

	@Test
	public void aBossDiesOnTheThirdHit() {
		// Each bleeding call counts one hit.
		GhostBoss boss = new GhostBoss(new Point(100, 783), 240, 240);
		boss.bleeding();
		boss.bleeding();
		assertFalse(boss.isDead());
		boss.bleeding();
		assertTrue(boss.isDead());
	}
}
