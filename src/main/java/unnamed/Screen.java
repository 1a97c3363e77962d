/*
 * Registers its short name with CalraRel on load and reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class Screen {
	static {
		CalraRel.classLoaded("a");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("a");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
