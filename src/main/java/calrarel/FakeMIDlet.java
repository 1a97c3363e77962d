package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * The base of the game's MIDlet. A new instance first resets the static state of every class
 * registered so far, so a game started again in the same VM starts from the static defaults.
 */
public abstract class FakeMIDlet extends MIDlet {

	protected FakeMIDlet() {
		// All classes are cleaned before any is reinitialised, in the order they registered.
		String[] names = CalraRel.registeredNames();
		for (int i = 0; i < names.length; i++) {
			ClassManager.cleanClass(names[i]);
		}
		for (int i = 0; i < names.length; i++) {
			ClassManager.reinitClass(names[i]);
		}
	}
}
