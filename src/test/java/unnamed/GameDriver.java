package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import calrarel.CalraRel;

/**
 * Starts the game as MicroEmulator starts it, stops the game's own thread and then steps its
 * frames one by one, doing what one turn of GameScreen.run does. Keys go through CalraRel.
 */
final class GameDriver {
	final Midlet midlet;
	final GameScreen screen;
	private final Graphics graphics;

	private GameDriver(Midlet midlet) throws Exception {
		this.midlet = midlet;
		this.screen = (GameScreen) get(midlet, "gameCanvas");
		Thread thread = (Thread) get(screen, "gameThread");
		screen.stopThread();
		synchronized (screen) {
			screen.notifyAll();
		}
		thread.join(5000);
		this.graphics = (Graphics) call(BufferedCanvas.class, screen, "getBufferGraphics");
	}

	/**
	 * A new emulator with an empty record store, the game started in it.
	 */
	static GameDriver start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Midlet"});
		return new GameDriver((Midlet) MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * From the start to the main menu: fire skips the intro, the resources load, fire on the
	 * title.
	 */
	static GameDriver startToMenu() throws Exception {
		GameDriver game = start();
		game.tap(Canvas.FIRE);
		game.framesUntil(1, 50);
		game.tap(Canvas.FIRE);
		return game;
	}

	/**
	 * A new game, standing on the first stage's floor.
	 */
	static GameDriver startToPlay() throws Exception {
		GameDriver game = startToMenu();
		game.newGame();
		game.frames(25);
		return game;
	}

	/**
	 * From the main menu into the first stage: new game, world 1, the stage intro, play.
	 */
	void newGame() throws Exception {
		tap(Canvas.FIRE);
		tap(Canvas.FIRE);
		framesUntil(3, 20);
		tap(Canvas.FIRE);
	}

	/**
	 * Holds right until the stage is cleared and the tally has counted everything.
	 */
	void playToTheExit() throws Exception {
		press(Canvas.RIGHT);
		framesUntil(4, 400);
		release(Canvas.RIGHT);
		for (int i = 0; i < 300 && !((Boolean) get(screen, "scoreTallied")).booleanValue(); i++) {
			frame();
		}
	}

	/**
	 * Holds right until the player's left edge reaches the given level x.
	 */
	void walkRightTo(int x) throws Exception {
		press(Canvas.RIGHT);
		for (int i = 0; i < 400 && worldX() < x; i++) {
			frame();
		}
		release(Canvas.RIGHT);
	}

	/**
	 * Puts an enemy's spawn marker on the floor path at the given column, walks right to x so
	 * that the column scrolls into view, and returns the enemy the map spawned there.
	 */
	Enemy2 enemyAhead(int kind, int column, int x) throws Exception {
		level().mapData[5][column] = (byte) kind;
		walkRightTo(x);
		return ActorFactory.actors[ActorFactory.actorCount - 1];
	}

	void frame() throws Exception {
		if (state() == 0) {
			call(GameScreen.class, screen, "updateGame");
			call(GameScreen.class, screen, "paintWorld", graphics);
			call(BufferedCanvas.class, screen, "flush");
		} else {
			call(GameScreen.class, screen, "paintState", graphics);
		}
	}

	void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/**
	 * Steps until the state is reached, and fails after the given number of frames.
	 */
	void framesUntil(int state, int limit) throws Exception {
		for (int i = 0; i < limit && state() != state; i++) {
			frame();
		}
		if (state() != state) {
			throw new AssertionError("state " + state() + " after " + limit + " frames, not " + state);
		}
	}

	/**
	 * A game action (Canvas.UP, FIRE, ...) pressed, one frame, released.
	 */
	void tap(int gameAction) throws Exception {
		tapKey(screen.getKeyCode(gameAction));
	}

	void tapKey(int keyCode) throws Exception {
		CalraRel.globalKeyPressed(screen, keyCode);
		frame();
		CalraRel.globalKeyReleased(screen, keyCode);
		frame();
	}

	void press(int gameAction) {
		CalraRel.globalKeyPressed(screen, screen.getKeyCode(gameAction));
	}

	void release(int gameAction) {
		CalraRel.globalKeyReleased(screen, screen.getKeyCode(gameAction));
	}

	/**
	 * What the MIDlet's display shows once the host's event thread has handled every screen
	 * change asked for so far.
	 */
	Displayable current() throws Exception {
		final Display display = Display.getDisplay(midlet);
		final boolean[] handled = {false};
		display.callSerially(new Runnable() {
			public void run() {
				synchronized (handled) {
					handled[0] = true;
					handled.notifyAll();
				}
			}
		});
		synchronized (handled) {
			for (int i = 0; i < 50 && !handled[0]; i++) {
				handled.wait(100);
			}
		}
		return display.getCurrent();
	}

	/**
	 * The colour drawn at a point of the screen.
	 */
	int pixel(int x, int y) throws Exception {
		Field field = BufferedCanvas.class.getDeclaredField("img");
		field.setAccessible(true);
		int[] rgb = new int[1];
		((Image) field.get(screen)).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	int state() throws Exception {
		return ((Byte) get(screen, "state")).intValue();
	}

	int cursorY() throws Exception {
		return ((Enemy) get(screen, "menuCursor")).getY();
	}

	TileMap level() throws Exception {
		return (TileMap) get(screen, "level");
	}

	int intField(String name) throws Exception {
		return ((Number) get(screen, name)).intValue();
	}

	GameSettings config() throws Exception {
		return (GameSettings) get(screen, "config");
	}

	int worldX() throws Exception {
		return player().getX() + ((Integer) get(screen, "scrollX")).intValue();
	}

	Platform player() throws Exception {
		return (Platform) get(screen, "player");
	}

	static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static Object call(Class cls, Object target, String name, Object... args) throws Exception {
		for (Method method : cls.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				try {
					return method.invoke(target, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
