/*
 * Plays the first stage through GameDriver and checks movement, pickups, tiles, fights and weather
 * against the player's level position, the screen's fields and the map array. Level x is the
 * sprite's x plus scrollX, and the tests count map columns in 24 px steps, so column 10 starts at
 * x 240.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import calrarel.CalraRel;

/**
 * Jobs 6 to 10 in the first stage: moving, pickups and tiles, fighting, enemies and weather.
 */
public class PlayTest {

	@Test
	public void walkScrollsRunJumpsAndCrouches() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		Platform player = game.player();
		assertTrue(player.onGround);
		int ground = player.getY() + game.intField("scrollY");
		game.press(Canvas.UP);
		game.frames(5);
		game.release(Canvas.UP);
		assertTrue(player.getY() + game.intField("scrollY") < ground - 20);
		game.frames(30);
		assertEquals(ground, player.getY() + game.intField("scrollY"));
		// 57 is Canvas.KEY_NUM9; it stays held from here on and turns the walk into a run at speed
		// 5.
		CalraRel.globalKeyPressed(game.screen, 57);
		game.walkRightTo(160);
		assertEquals(5, game.intField("velocityX"));
		assertTrue(game.intField("scrollX") > 0);
		game.frames(10);
		int x = game.worldX();
		// Crouching zeroes the horizontal speed, so holding right moves nothing and frame 14
		// shows.
		game.press(Canvas.DOWN);
		game.press(Canvas.RIGHT);
		game.frames(3);
		assertEquals(x, game.worldX());
		assertTrue(player.crouching && player.trimmedTop);
		assertEquals(14, player.getFrame());
	}

	@Test
	public void upJustAfterReleasingRightJumpsToTheRight() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		game.walkRightTo(40);
		int x = game.worldX();
		game.press(Canvas.UP);
		// walkRightTo has already released right, so the 20 px gained in this jump come from
		// motion that lasts past the release.
		game.frames(12);
		assertTrue(game.player().isAirborne());
		assertTrue(game.worldX() > x + 20);
	}

	@Test
	public void ladderSpringAndMovingPlatformMoveThePlayer() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		Platform player = game.player();
		game.press(Canvas.UP);
		// Holding up from the start ends once the player stands on a moving platform, which then
		// carries it with no key held.
		for (int i = 0; i < 300 && player.platformDx == 0; i++) {
			game.frame();
		}
		game.release(Canvas.UP);
		game.frames(2);
		int x = game.worldX();
		game.frames(3);
		assertTrue(player.onGround);
		assertTrue(game.worldX() != x);
		game.walkRightTo(288);
		game.frames(5);
		int y = player.getY() + game.intField("scrollY");
		// Up at x 288 climbs: frame 11 shows and the player is over 40 px higher after 15 frames.
		game.press(Canvas.UP);
		game.frames(15);
		assertEquals(11, player.getFrame());
		assertTrue(player.getY() + game.intField("scrollY") < y - 40);
		game.release(Canvas.UP);
		game.walkRightTo(474);
		int lowest = 0;
		for (int i = 0; i < 12; i++) {
			game.frame();
			lowest = Math.min(lowest, game.intField("velocityY"));
		}
		// faster than any jump
		assertTrue(lowest < -11);
	}

	@Test
	public void pickupsAreCollectedAndTheKeyOpensTheDoor() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		Platform player = game.player();
		// Low values let the test see the pickups raise ammo by one and refill energy to the start
		// value.
		player.energy = 9;
		player.ammo = 8;
		game.press(Canvas.LEFT);
		game.frames(10);
		// After 10 frames left the player is against the level's left wall, and 5 more frames do
		// not move it.
		int wall = game.worldX();
		game.frames(5);
		game.release(Canvas.LEFT);
		assertEquals(wall, game.worldX());
		game.walkRightTo(24 * 3 - 20);
		assertEquals(10, game.intField("effectType"));
		game.walkRightTo(24 * 9);
		// Walking to column 9 has collected 40 coins, an ammo pickup, an energy refill and the
		// key.
		assertEquals(40, game.intField("coinCount"));
		assertEquals(9, player.ammo);
		assertEquals(GameSettings.startEnergy, player.energy);
		assertTrue(player.hasKey);
		game.walkRightTo(24 * 11);
		// With the key, the door tile at column 10 of row 5 is cleared.
		assertEquals(0, game.level().mapData[5][10]);
	}

	@Test
	public void theDoorStopsAPlayerWithoutTheKeyAndHazardsHurtOnTheHud() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		// Clearing column 8 leaves the player without the key, so the door, tile 11, stops it
		// before x 240.
		game.level().mapData[5][8] = 0;
		game.walkRightTo(24 * 11);
		assertTrue(game.worldX() < 24 * 10);
		assertEquals(11, game.level().mapData[5][10]);
		game.level().mapData[5][10] = 0;
		game.walkRightTo(24 * 24 - 6);
		game.frames(20);
		int energy = game.player().energy;
		assertTrue(energy < GameSettings.startEnergy);
		// the HUD's energy bar is as wide as the energy left
		assertEquals(0xFF0000, game.pixel(21 + energy - 1, 6));
		// The bar starts at x 21 on row 6, one pixel per energy point: with 30 energy, x 50 is the
		// last red pixel and x 51 is not.
		assertTrue(game.pixel(21 + energy, 6) != 0xFF0000);
	}

	@Test
	public void aBlowAndAThrowDefeatEnemiesForTheirReward() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		Enemy2 enemy = game.enemyAhead(53, 7, 110);
		game.press(Canvas.RIGHT);
		// A distance of 0 counts as not yet measured, so the walk goes on until the enemy is
		// within 20.
		for (int i = 0; i < 100 && (enemy.distance == 0 || enemy.distance > 20); i++) {
			game.frame();
		}
		game.release(Canvas.RIGHT);
		int count = ActorFactory.actorCount;
		game.tap(Canvas.FIRE);
		game.frames(10);
		assertEquals(count - 1, ActorFactory.actorCount);
		assertEquals(10, game.intField("rewardCount"));
		enemy = game.enemyAhead(56, 11, 200);
		int ammo = game.player().ammo;
		// 55 is Canvas.KEY_NUM7; holding it for 4 frames throws once and uses one ammo.
		CalraRel.globalKeyPressed(game.screen, 55);
		game.frames(4);
		CalraRel.globalKeyReleased(game.screen, 55);
		assertEquals(ammo - 1, game.player().ammo);
		for (int i = 0; i < 60 && enemy.health > 0; i++) {
			game.frame();
		}
		assertEquals(0, enemy.health);
		game.frames(10);
		assertEquals(15, game.intField("rewardCount"));
	}

	@Test
	public void anEnemyWalksTurnsToThePlayerAndHitsIt() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		Enemy2 enemy = game.enemyAhead(53, 9, 150);
		// Within 150 frames the enemy walks, turns left toward the player and hits it.
		int x = enemy.worldX;
		game.frames(150);
		assertTrue(enemy.worldX != x);
		assertFalse(enemy.facingRight);
		assertTrue(game.player().energy < GameSettings.startEnergy);
	}

	@Test
	public void snowFallsInWorldTwoAndRainInWorldThree() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		assertFalse(((Boolean) GameDriver.get(game.screen, "snowActive")).booleanValue());
		// Fixes every nextInt draw of the screen at 0.
		GameDriver.set(game.screen, "random", new Random() {
			public int nextInt() {
				return 0;
			}
		});
		// Stage 7 opens the second world; up reaches the continue row, so fire resumes there.
		game.config().updateSettings(7, 3, 3, 39, 0, 0);
		game.tap(Canvas.UP);
		game.tap(Canvas.FIRE);
		game.framesUntil(0, 20);
		assertTrue(((Boolean) GameDriver.get(game.screen, "snowActive")).booleanValue());
		assertFalse(((Boolean) GameDriver.get(game.screen, "rainActive")).booleanValue());
		game.config().updateSettings(13, 3, 3, 39, 0, 0);
		// State 6 makes the screen load the stage the settings now hold, 13, the third world's
		// first.
		GameDriver.set(game.screen, "state", Byte.valueOf((byte) 6));
		game.framesUntil(0, 20);
		assertTrue(((Boolean) GameDriver.get(game.screen, "rainActive")).booleanValue());
		assertFalse(((Boolean) GameDriver.get(game.screen, "snowActive")).booleanValue());
	}
}
