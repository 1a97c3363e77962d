/*
 * Registers its short name with CalraRel at load and at reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class InputHandler {
	static {
		CalraRel.classLoaded("i");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("i");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
