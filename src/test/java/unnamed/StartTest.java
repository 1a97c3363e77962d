/*
 * Checks the MIDlet lifecycle: the intro leading to title and menu, an intro skipped with FIRE, a
 * start that fails on a missing resource, an exit through the menu, and the reset of static
 * fields. Each test starts its own game through GameDriver. The failure test hides a resource by
 * renaming it, and its finally block restores both the file and CalraRel.out even if startApp
 * throws, so later tests still find the logo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import calrarel.CalraRel;
import calrarel.ClassManager;

/**
 * Jobs 1, 2, 17 and 19: the start, a failed start, the exit and the static reset.
 */
public class StartTest {

	@Test
	public void introRunsToLoadingAndTitleAndFireOpensTheMenu() throws Exception {
		GameDriver game = GameDriver.start();
		// The game canvas is current right away in state 15; frames then reach state 9 within 200
		// and state 1 within 10 more.
		assertEquals(15, game.state());
		assertTrue(game.current() == game.screen);
		game.framesUntil(9, 200);
		game.framesUntil(1, 10);
		game.tap(Canvas.FIRE);
		assertEquals(2, game.state());
	}

	@Test
	public void fireSkipsTheIntro() throws Exception {
		GameDriver game = GameDriver.start();
		game.tap(Canvas.FIRE);
		assertEquals(9, game.state());
	}

	@Test
	public void aFailedStartIsPrintedAndShownInAnAlert() throws Exception {
		GameDriver game = GameDriver.start();
		// new File(URI) accepts only file: URIs, so this works only while resources sit in a
		// directory on the classpath.
		File logo = new File(Midlet.class.getResource("/logo.png").toURI());
		File hidden = new File(logo.getPath() + ".hidden");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = CalraRel.out;
		assertTrue(logo.renameTo(hidden));
		try {
			CalraRel.out = new PrintStream(printed, true);
			game.midlet.startApp();
		} finally {
			CalraRel.out = out;
			hidden.renameTo(logo);
		}
		// The missing file's name must appear both in the printed error and in the Alert that
		// replaces the screen.
		assertTrue(printed.toString().contains("logo.png"));
		Alert alert = (Alert) game.current();
		assertTrue(alert.getString().contains("logo.png"));
	}

	@Test
	public void exitStopsTheThreadAndDestroysTheMidlet() throws Exception {
		GameDriver game = GameDriver.startToMenu();
		// Three DOWNs from the top of the menu reach the item whose FIRE leads to state 8.
		for (int i = 0; i < 3; i++) {
			game.tap(Canvas.DOWN);
		}
		game.tap(Canvas.FIRE);
		assertEquals(8, game.state());
		// the game's run loop, in a thread of its own as startThread gives it
		Thread thread = new Thread(game.screen);
		// The screen's gameThread field then refers to the thread that actually runs the loop.
		GameDriver.set(game.screen, "gameThread", thread);
		thread.start();
		// Waits at most 5000 ms; the test fails if the loop is still running by then.
		thread.join(5000);
		assertTrue(!thread.isAlive());
		// A null context means the MIDlet has been destroyed.
		assertNull(MIDletBridge.getMIDletContext(game.midlet));
	}

	@Test
	public void cleanZeroesAndReinitRestoresTheSettingsDefaults() {
		// After the clean, the four start fields of GameSettings sum to 0.
		ClassManager.cleanClass("m");
		assertEquals(0, GameSettings.startStage + GameSettings.startLives + GameSettings.startAmmo + GameSettings.startEnergy);
		ClassManager.reinitClass("m");
		int[] defaults = {GameSettings.startStage, GameSettings.startLives, GameSettings.startAmmo,
				GameSettings.startEnergy, GameSettings.startScore, GameSettings.startUnlockedWorlds};
		assertEquals("[1, 3, 3, 39, 0, 0]", java.util.Arrays.toString(defaults));
	}

	@Test
	public void aNewMidletStartsFromTheStaticDefaults() throws Exception {
		GameDriver first = GameDriver.startToMenu();
		// Static state is changed under the first MIDlet so the second start can show that it is
		// reset: startEnergy is back to 39 and screenWidth to 0, and the intro still leads to the
		// menu even with TextRenderer disabled.
		GameSettings.startEnergy = 5;
		TextRenderer.disabled = true;
		GameDriver second = GameDriver.start();
		assertTrue(second.midlet != first.midlet);
		assertEquals(39, GameSettings.startEnergy);
		assertEquals(0, GameScreen.screenWidth);
		second.tap(Canvas.FIRE);
		second.framesUntil(1, 50);
		second.tap(Canvas.FIRE);
		assertEquals(2, second.state());
	}
}
