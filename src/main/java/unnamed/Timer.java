/*
 * Registers its short name with CalraRel on load and reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class Timer {
	static {
		CalraRel.classLoaded("f");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("f");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
