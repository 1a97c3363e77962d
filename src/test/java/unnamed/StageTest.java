/*
 * Plays whole games through GameDriver to check stage clear, death, game over and the high score
 * name entry. Before playing, the tests force score, lives, energy or map cells, some through
 * GameDriver.set on private fields. They then advance frames until the state numbers they name are
 * reached. Each check reads the player, the saved settings or the high score table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 12, 13 and 14: stage clear, death, game over and the name entry.
 */
public class StageTest {

	/**
	 * Walks into the hazard pit and stays there until the energy runs out.
	 */
	private static void dieInThePit(GameDriver game) throws Exception {
		// Opens cells [5][8] and [5][10] so the walk reaches the pit; the death test later sees
		// [5][8] refilled with 8 after the reload.
		game.level().mapData[5][8] = 0;
		game.level().mapData[5][10] = 0;
		// With only 5 energy, the pit drains the player within the 40-frame limit.
		game.player().energy = 5;
		// 24 * 24 - 6 = 570.
		game.walkRightTo(24 * 24 - 6);
		game.framesUntil(5, 40);
	}

	@Test
	public void aClearedStageIsTalliedWithALifeAt1000AndSavedAndTheNextLoads() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		// Starting from 960, the tally must end at 1010, which is past 1000, and that crossing is
		// where the extra life comes from.
		GameDriver.set(game.screen, "score", Integer.valueOf(960));
		int lives = game.player().lives;
		game.playToTheExit();
		assertEquals(1010, game.intField("score"));
		assertEquals(lives + 1, game.player().lives);
		// The FIRE after the tally is what writes stage 2, the new lives and the score to the
		// settings.
		game.tap(Canvas.FIRE);
		assertEquals(2, game.config().getStage());
		assertEquals(lives + 1, game.config().getLives());
		assertEquals(1010, game.config().getScore());
		game.framesUntil(0, 20);
		assertEquals(2, game.intField("stageIndex"));
	}

	@Test
	public void theLastStageLeadsToTheEndingAndTheNameEntry() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		// Saves stage 18 with two worlds unlocked; UP and FIRE in the menu then start play from
		// this saved progress.
		game.config().updateSettings(18, 3, 3, 39, 0, 2);
		game.tap(Canvas.UP);
		game.tap(Canvas.FIRE);
		game.framesUntil(0, 20);
		game.playToTheExit();
		game.tap(Canvas.FIRE);
		// After the exit, state 17 is reached, and one more FIRE leads to state 16, the same state
		// the game-over tests wait for before the name entry.
		assertEquals(17, game.state());
		game.tap(Canvas.FIRE);
		assertEquals(16, game.state());
	}

	@Test
	public void aDeathTakesALifeSavesAndReloadsTheStage() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		int lives = game.player().lives;
		dieInThePit(game);
		assertEquals(lives - 1, game.player().lives);
		// with no key held, the death animation is still put on the screen frame by frame
		game.frames(2);
		assertFalse(TextRenderer.disabled);
		game.framesUntil(6, 40);
		// Both the lost life and the reset energy are already saved before the stage reloads.
		assertEquals(lives - 1, game.config().getLives());
		assertEquals(GameSettings.startEnergy, game.config().getEnergy());
		game.framesUntil(0, 20);
		// After the reload, the player is back at world x 24 with full energy.
		assertEquals(24, game.worldX());
		assertEquals(GameSettings.startEnergy, game.player().energy);
		assertEquals(8, game.level().mapData[5][8]);
	}

	@Test
	public void losingTheLastLifeEntersTheNameIntoTheTopTen() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		// With no lives left, this death ends the game.
		game.player().lives = 0;
		// 550 plus the 40 in coins gives 590, which falls between 600 at index 4 and 500, so the
		// new entry takes index 5.
		GameDriver.set(game.screen, "score", Integer.valueOf(550));
		dieInThePit(game);
		game.framesUntil(16, 40);
		// Traced by the result CAZ: UP twice makes C and FIRE keeps it, FIRE keeps A, LEFT wraps A
		// to Z and FIRE keeps it, and the last FIRE leaves the entry for state 14.
		game.tap(Canvas.UP);
		game.tap(Canvas.UP);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.LEFT);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.FIRE);
		assertEquals(14, game.state());
		HighScores table = (HighScores) GameDriver.get(game.screen, "highScores");
		assertEquals("CAZ", table.names[5]);
		// the 40 in coins picked up on the way count too
		assertEquals(590, table.scores[5]);
		assertEquals(500, table.scores[6]);
		// The game over also resets the saved progress to stage 1 and the start lives.
		assertEquals(1, game.config().getStage());
		assertEquals(GameSettings.startLives, game.config().getLives());
	}

	@Test
	public void aScoreOutsideTheTopTenSkipsTheNameEntry() throws Exception {
		GameDriver game = GameDriver.startToPlay();
		game.player().lives = 0;
		dieInThePit(game);
		game.framesUntil(16, 40);
		// One FIRE is enough to leave state 16, because the score is too low for the table and no
		// name is asked for.
		game.tap(Canvas.FIRE);
		assertEquals(14, game.state());
		HighScores table = (HighScores) GameDriver.get(game.screen, "highScores");
		// The table is unchanged, with 100 by AAA still the tenth entry.
		assertTrue(table.scores[9] == 100 && "AAA".equals(table.names[9]));
	}
}
