/*
 * Registers its short name with CalraRel on load and reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class Hud {
	static {
		CalraRel.classLoaded("h");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("h");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
