/*
 * Drives the real menus through GameDriver by tapping game actions and raw key codes, then checks
 * the screen's state number, its cursor row and its fields. Each test starts a fresh emulator with
 * an empty record store, so the high score table holds its defaults and no progress is saved until
 * a stage is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 3, 4, 5, 11, 15 and 16: the menus, continue and the pause.
 */
public class MenuTest {
	// The menu's first row at the 176x220 screen; rows are 22 px apart.
	private static final int ROW_1 = 56;

	@Test
	public void menuMovesOneRowAPressAndWrapsPastTheSkippedContinueRow() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		// The cursor starts on the second row because the first is skipped.
		assertEquals(ROW_1 + 22, game.cursorY());
		// Holding down for three frames still moves only one row, so the menu moves once per
		// press.
		game.press(Canvas.DOWN);
		game.frames(3);
		game.release(Canvas.DOWN);
		game.frame();
		assertEquals(ROW_1 + 44, game.cursorY());
		game.tap(Canvas.DOWN);
		game.tap(Canvas.DOWN);
		assertEquals(ROW_1 + 88, game.cursorY());
		// From the fifth row, ROW_1 + 88, down wraps to the second row and passes over the first.
		game.tap(Canvas.DOWN);
		assertEquals(ROW_1 + 22, game.cursorY());
		// Up from the topmost selectable row leaves the cursor there.
		game.tap(Canvas.UP);
		assertEquals(ROW_1 + 22, game.cursorY());
	}

	@Test
	public void worldSelectOpensWorldOneAndIgnoresLockedRows() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.tap(Canvas.FIRE);
		assertEquals(10, game.state());
		// The second and third world rows are locked, so fire keeps state 10; the fourth row goes
		// back to the menu, state 2.
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(10, game.state());
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(2, game.state());
		game.newGame();
		assertEquals(0, game.state());
		assertEquals(1, ((Byte) GameDriver.get(game.screen, "stageIndex")).intValue());
	}

	@Test
	public void unlockedWorldsStartTheirFirstStageStraightIntoPlay() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		// With these settings, two ups from the first world row reach the third world, whose first
		// stage is 13.
		game.config().updateSettings(1, 3, 3, 39, 0, 2);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.UP);
		game.tap(Canvas.UP);
		game.tap(Canvas.FIRE);
		game.framesUntil(0, 20);
		assertEquals(13, ((Byte) GameDriver.get(game.screen, "stageIndex")).intValue());
		assertEquals(13, game.config().getStage());
	}

	@Test
	public void pauseResumesAndQuitsToTheTitleAndContinueLoadsTheSavedProgress() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.newGame();
		game.playToTheExit();
		Platform player = game.player();
		int score = ((Integer) GameDriver.get(game.screen, "score")).intValue();
		int lives = player.lives;
		int ammo = player.ammo;
		int energy = player.energy;
		game.tap(Canvas.FIRE);
		game.framesUntil(0, 20);
		// -6 and -7 are raw key codes: -6 pauses (state 7) and resumes, and -6 then -7 quits to
		// the title, state 1.
		game.tapKey(-6);
		assertEquals(7, game.state());
		game.tapKey(-6);
		assertEquals(0, game.state());
		game.tapKey(-6);
		game.tapKey(-7);
		assertEquals(1, game.state());
		game.tap(Canvas.FIRE);
		// Saved progress makes the continue row selectable, and the cursor starts on it.
		assertEquals(ROW_1, game.cursorY());
		game.tap(Canvas.FIRE);
		game.framesUntil(0, 20);
		assertEquals(2, ((Byte) GameDriver.get(game.screen, "stageIndex")).intValue());
		assertEquals(score, ((Integer) GameDriver.get(game.screen, "score")).intValue());
		assertTrue(score > 0);
		assertEquals(lives, player.lives);
		assertEquals(ammo, player.ammo);
		assertEquals(energy, player.energy);
	}

	@Test
	public void highScoresShowTheTableAndFireReturnsToTheMenu() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.tap(Canvas.DOWN);
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(14, game.state());
		HighScores table = (HighScores) GameDriver.get(game.screen, "highScores");
		assertEquals(10, table.names.length);
		// An empty store gets the default table, whose first score is (10 - 0) * 100 = 1000.
		assertEquals(1000, table.scores[0]);
		game.tap(Canvas.FIRE);
		assertEquals(2, game.state());
	}

	@Test
	public void helpOpensTheControlsListAndTheRulesAndGoesBack() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(11, game.state());
		game.tap(Canvas.FIRE);
		assertEquals(12, game.state());
		game.tap(Canvas.FIRE);
		// The help cursor keeps its row on return, so one down reaches rules and a second reaches
		// back.
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(13, game.state());
		game.tap(Canvas.FIRE);
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		assertEquals(2, game.state());
	}

	@Test
	public void controlsListScrollsOnlyWhereItIsTallerThanTheScreen() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		game.tap(Canvas.DOWN);
		game.tap(Canvas.FIRE);
		game.tap(Canvas.FIRE);
		game.press(Canvas.DOWN);
		game.frames(3);
		// velocityY holds the list's scroll offset here; at the full screen height the list fits,
		// so it stays 0.
		assertEquals(0, GameDriver.get(game.screen, "velocityY"));
		GameScreen.screenHeight = 160;
		game.frames(5);
		// Seven 24 px rows plus 6 px make 174 px, so at 160 px the offset stops at 160 - 174 =
		// -14, although five frames at 6 px would reach -30.
		assertEquals(160 - 7 * 24 - 6, GameDriver.get(game.screen, "velocityY"));
		game.release(Canvas.DOWN);
		game.press(Canvas.UP);
		game.frame();
		// One frame of up scrolls back 6 px, to -8.
		assertEquals(160 - 7 * 24 - 6 + 6, GameDriver.get(game.screen, "velocityY"));
		game.release(Canvas.UP);
		game.tap(Canvas.FIRE);
		assertEquals(11, game.state());
		// Leaving the list resets the offset.
		assertEquals(0, GameDriver.get(game.screen, "velocityY"));
	}
}
