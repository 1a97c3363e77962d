package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import calrarel.misc.PublicKeys;

/**
 * Joins the game to its MIDP host: the registry of class names that ClassManager dispatches on,
 * resources, output and the key events.
 */
public final class CalraRel {

	/**
	 * Where the game prints its messages.
	 */
	public static PrintStream out = System.out;

	// The names passed to classLoaded, each once, in the order the classes registered.
	private static final Vector registered = new Vector();

	/**
	 * Records a class's short name. A name already recorded keeps its place, so a reinit does not
	 * add it again.
	 */
	public static void classLoaded(String name) {
		synchronized (registered) {
			if (!registered.contains(name)) {
				registered.addElement(name);
			}
		}
	}

	/**
	 * A copy of the names recorded so far, in registration order.
	 */
	static String[] registeredNames() {
		synchronized (registered) {
			String[] names = new String[registered.size()];
			registered.copyInto(names);
			return names;
		}
	}

	/**
	 * The image at a class-path resource. The key names the class that asks.
	 */
	public static Image createImage(String path, String key) throws IOException {
		return Image.createImage(path);
	}

	public static InputStream getResourceAsStream(Class cls, String path, String key) {
		return cls.getResourceAsStream(path);
	}

	public static void globalKeyPressed(PublicKeys target, int keyCode) {
		target.__keyPressed(keyCode);
	}

	public static void globalKeyRepeated(PublicKeys target, int keyCode) {
		target.__keyRepeated(keyCode);
	}

	public static void globalKeyReleased(PublicKeys target, int keyCode) {
		target.__keyReleased(keyCode);
	}

	/**
	 * Returns true when the harness consumed the command. It consumes none, so the game's own
	 * commandAction goes on.
	 */
	public static boolean previewCommandAction(Object source, Command command, Displayable displayable) {
		return false;
	}
}
