/*
 * Checks that GameSettings and HighScores keep their data in named stores. Each test opens an
 * instance on its own store name, loads it, may write through it, and then reads the result back
 * with a second instance on the same name. Because GameDriver.start() runs once before any test,
 * every store is opened after the game is up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 18: the saved progress and the top 10, in the record stores of a running emulator.
 */
public class SavedDataTest {

	@BeforeClass
	public static void startTheEmulator() throws Exception {
		GameDriver.start();
	}

	/**
	 * Puts the six getters into one Arrays.toString string, in the order stage, lives, ammo,
	 * energy, score, unlocked worlds, so one comparison checks every field.
	 */
	private static String progress(GameSettings settings) {
		return Arrays.toString(new int[] {settings.getStage(), settings.getLives(), settings.getAmmo(),
				settings.getEnergy(), settings.getScore(), settings.getUnlockedWorlds()});
	}

	@Test
	public void aFirstRunWritesTheDefaults() throws Exception {
		GameSettings settings = new GameSettings("first");
		settings.loadSettings();
		assertEquals("[1, 3, 3, 39, 0, 0]", progress(settings));
	}

	@Test
	public void progressIsReadBackByANewInstanceOnTheSameStore() throws Exception {
		GameSettings settings = new GameSettings("progress");
		settings.loadSettings();
		// The first load has already run, so this write replaces stored values rather than
		// creating the store.
		settings.updateSettings(5, 2, 7, 20, 1234, 1);
		GameSettings again = new GameSettings("progress");
		again.loadSettings();
		assertEquals("[5, 2, 7, 20, 1234, 1]", progress(again));
	}

	@Test
	public void anEntryInsertedAtAMiddleRankKeepsTheOrderAndDropsTheTenth() throws Exception {
		HighScores table = new HighScores("table");
		table.load();
		table.insert("XYZ", 750, 3);
		HighScores again = new HighScores("table");
		again.load();
		// 750 goes in at index 3, between 800 and 700; every entry from index 3 on moves down one
		// place and the old tenth score drops out.
		assertEquals("[1000, 900, 800, 750, 700, 600, 500, 400, 300, 200]", Arrays.toString(again.scores));
		assertEquals("XYZ", again.names[3]);
		// AAA was the name at index 3 before the insert and now sits one place lower.
		assertEquals("AAA", again.names[4]);
	}
}
