/*
 * On startApp, takes the display, builds a GameScreen, starts its thread and shows it. Any
 * exception from those steps is printed and shown in an error alert that has no timeout.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class Midlet extends FakeMIDlet {
	private Alert errorAlert;
	protected FakeDisplay display;

	private GameScreen gameCanvas;

	static {
		CalraRel.classLoaded("Midlet");
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected final void startGame() {
		try {
			// Cleared first so that a failing GameScreen constructor leaves gameCanvas null rather
			// than pointing at an earlier canvas.
			gameCanvas = null;
			gameCanvas = new GameScreen(this);
			gameCanvas.startThread();
			display.setCurrent(gameCanvas);
		} catch (Exception e) {
			CalraRel.out.println(e);
			showError(e.toString());
		}
	}

	public final void pauseApp() {
	}

	protected final void showError(String err) {
		errorAlert = new Alert("Midlet ERROR", err, null, null);
		errorAlert.setTimeout(Alert.FOREVER);
		errorAlert.setType(AlertType.ERROR);
		display.setCurrent(errorAlert);
	}

	public final void startApp() {
		display = FakeDisplay.getDisplay(this);

		startGame();
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Midlet");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
