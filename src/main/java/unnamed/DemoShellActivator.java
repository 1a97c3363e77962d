/*
 * Registers its full class name with CalraRel on load and on reinit; cleaning clears nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class DemoShellActivator {
	static {
		CalraRel.classLoaded("DemoShellActivator");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("DemoShellActivator");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
