/*
 * Checks Platform's timers directly, one step call per frame, after a single emulator start so
 * images can be made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's rules that GameScreen rests on: hits, the throw and the blow.
 */
public class PlatformTest {

	@BeforeClass
	public static void startTheEmulator() throws Exception {
		GameDriver.start();
	}

	private static Platform player() {
		// A 96x96 sheet cut into 24 px frames holds 16 frames and makes the sprite 24 px wide.
		Platform player = new Platform(Image.createImage(96, 96), 24, 24);
		player.energy = GameSettings.startEnergy;
		return player;
	}

	@Test
	public void aHitIsSurvivedThenIgnoredWhileRecoveringAndDeadlyAtZeroEnergy() {
		Platform player = player();
		assertEquals(1, player.hit(true));
		assertFalse(player.controllable);
		assertEquals(0, player.hit(true));
		// The first step after a hit counts recovery from 16 to 15, still a push frame, so it
		// returns push speed 2.
		assertTrue(player.groundMove(0, 0) > 0);
		int frames = 1;
		// Control comes back when recovery reaches 10, on the sixth step.
		while (!player.controllable) {
			player.groundMove(0, 0);
			frames++;
		}
		assertTrue(frames > 1);
		assertEquals(0, player.hit(false));
		// Each survived hit costs 10 energy; the loop steps through every recovery until a hit
		// returns -1.
		int result = 1;
		while (result != -1) {
			while ((result = player.hit(false)) == 0) {
				player.groundMove(0, 0);
			}
		}
		assertEquals(0, player.energy);
	}

	@Test
	public void theThrowShowsFrameNineOnceWoundUpAndStandsStill() {
		Platform player = player();
		player.throwing = true;
		StringBuffer frames = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			assertEquals(0, player.groundMove(3, 0));
			frames.append(player.getFrame()).append(' ');
		}
		// The throw timer runs 3, 2, 1, 0: 2 and up show wind-up frame 12, the rest frame 9.
		assertEquals("12 12 9 9 ", frames.toString());
		player.throwing = false;
		player.groundMove(3, 0);
		assertTrue(player.getFrame() != 9);
	}

	@Test
	public void theBlowReachesOneSpriteWidthWhileItPlays() {
		Platform player = player();
		assertTrue(player.canAttack());
		player.attacking = true;
		player.groundMove(0, 0);
		player.attacking = false;
		assertFalse(player.canAttack());
		// After one step the blow timer is 3, and reach ends at 24, the sprite width.
		assertTrue(player.isInReach(24));
		assertFalse(player.isInReach(25));
		for (int i = 0; i < 4; i++) {
			player.groundMove(0, 0);
		}
		assertFalse(player.isInReach(10));
		assertTrue(player.canAttack());
	}
}
