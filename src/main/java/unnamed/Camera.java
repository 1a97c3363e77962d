/*
 * Registers its short name with CalraRel on load and on reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class Camera {
	static {
		CalraRel.classLoaded("g");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("g");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
